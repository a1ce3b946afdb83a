package com.elbevel.glassesclient.customerService.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.customerService.bean.ChatMsgEntity;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter {
    /**
     * 左边文本类型
     */
    public static final int VALUE_LEFT_TEXT = 0;
    /**
     * 右边文本类型
     */
    public static final int VALUE_RIGHT_TEXT = 1;
    /**
     * 左边图片类型
     */
    public static final int VALUE_LEFT_IMG = 2;
    /**
     * 右边图片类型
     */
    public static final int VALUE_RIGHT_IMG = 3;
    /**
     * 左边语音类型
     */
    public static final int VALUE_LEFT_VOICE = 4;
    /**
     * 右边语音类型
     */
    public static final int VALUE_RIGHT_VOICE = 5;
    protected LayoutInflater mInflater;
    protected List<ChatMsgEntity> myList;
    /**
     * These holder fields keep the holder of the row last bound. getView reassigns the one for the
     * current type before reading it.
     */
    private ViewHolderText viewHolderR;
    private ViewHolderText viewHolderL;
    private ViewHolderText viewHolderVoiceL;
    private ViewHolderText viewHolderVoiceR;
    private ViewHolderImg viewHolderImgL;
    private ViewHolderImg viewHolderImgR;
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private Context mContext;


    /**
     * A null list becomes an empty one. Otherwise the caller's list object itself is kept, so
     * outside changes to it show up after notifyDataSetChanged.
     */
    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> mList) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        if (mList == null) {
            myList = new ArrayList<ChatMsgEntity>();
        } else {
            myList = mList;
        }
    }


    /**
     * The given list is modified: the current items are appended to it and it becomes the backing
     * list. The old list object is no longer held.
     */
    public void addListToHead(List<ChatMsgEntity> list) {
        list.addAll(myList);
        myList = list;
        this.notifyDataSetChanged();
    }

    public void addListToFoot(List<ChatMsgEntity> list) {
        myList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void addItemToHead(ChatMsgEntity item) {
        myList.add(0, item);
        this.notifyDataSetChanged();
    }

    public void addItemToFoot(ChatMsgEntity item) {
        myList.add(item);
        this.notifyDataSetChanged();
    }



    /**
     * ListView keeps a recycle pool per returned value. That is why a convertView handed back
     * always carries the holder class its type put in setTag.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMsgEntity entity = myList.get(position);
        return entity.Type;
    }


    /**
     * Must match the number of VALUE_* constants. A Type at or above this count is outside the
     * range ListView accepts.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatMsgEntity entity = myList.get(position);
        int type = entity.Type;
        String userImgStr = "" + entity.UserImg;
        String imgStr = "" + entity.Img;
        // A new row is inflated and its holder is stored as the tag. A recycled row reuses the
        // tag, because it came from the same type's pool.
        if (convertView == null) {
            switch (type) {
                case VALUE_LEFT_TEXT:
                    viewHolderL = new ViewHolderText();
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
                    viewHolderL.tvUserhead = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolderL.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolderL.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolderL.tvContent = (TextView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolderL.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    convertView.setTag(viewHolderL);
                    break;
                case VALUE_RIGHT_TEXT:
                    viewHolderR = new ViewHolderText();
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                    viewHolderR.tvUserhead = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolderR.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolderR.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolderR.tvContent = (TextView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolderR.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    convertView.setTag(viewHolderR);
                    break;
                case VALUE_LEFT_IMG:
                    viewHolderImgL = new ViewHolderImg();
                    convertView = mInflater.inflate(R.layout.chatting_item_iamge_left, null);
                    viewHolderImgL.tvUserhead = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolderImgL.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolderImgL.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolderImgL.tvContent = (ImageView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolderImgL.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    convertView.setTag(viewHolderImgL);
                    break;
                case VALUE_RIGHT_IMG:
                    viewHolderImgR = new ViewHolderImg();
                    convertView = mInflater.inflate(R.layout.chatting_item_iamge_right, null);
                    viewHolderImgR.tvUserhead = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolderImgR.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolderImgR.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolderImgR.tvContent = (ImageView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolderImgR.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    convertView.setTag(viewHolderImgR);
                    break;
                case VALUE_LEFT_VOICE:
                    viewHolderVoiceL = new ViewHolderText();
                    // Voice rows reuse the text layouts. tvContent shows the speaker icon and
                    // tvTime shows the clip length.
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
                    viewHolderVoiceL.tvUserhead = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolderVoiceL.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolderVoiceL.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolderVoiceL.tvContent = (TextView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolderVoiceL.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    convertView.setTag(viewHolderVoiceL);
                    break;
                case VALUE_RIGHT_VOICE:
                    viewHolderVoiceR = new ViewHolderText();
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                    viewHolderVoiceR.tvUserhead = (ImageView) convertView
                            .findViewById(R.id.iv_userhead);
                    viewHolderVoiceR.tvSendTime = (TextView) convertView
                            .findViewById(R.id.tv_sendtime);
                    viewHolderVoiceR.tvUserName = (TextView) convertView
                            .findViewById(R.id.tv_username);
                    viewHolderVoiceR.tvContent = (TextView) convertView
                            .findViewById(R.id.tv_chatcontent);
                    viewHolderVoiceR.tvTime = (TextView) convertView
                            .findViewById(R.id.tv_time);
                    convertView.setTag(viewHolderVoiceR);
                    break;
            }
        } else {
            switch (type) {

                case VALUE_LEFT_TEXT:
                    viewHolderL = (ViewHolderText) convertView.getTag();
                    break;
                case VALUE_RIGHT_TEXT:
                    viewHolderR = (ViewHolderText) convertView.getTag();
                    break;
                case VALUE_LEFT_IMG:
                    viewHolderImgL = (ViewHolderImg) convertView.getTag();
                    break;
                case VALUE_RIGHT_IMG:
                    viewHolderImgR = (ViewHolderImg) convertView.getTag();
                    break;
                case VALUE_LEFT_VOICE:
                    viewHolderVoiceL = (ViewHolderText) convertView.getTag();
                    break;
                case VALUE_RIGHT_VOICE:
                    viewHolderVoiceR = (ViewHolderText) convertView.getTag();
                    break;
            }
        }

        // Every field is set again on each bind, because a recycled row still shows the previous
        // message.
        switch (type) {
            case VALUE_LEFT_TEXT:
                viewHolderL.tvSendTime.setText(myList.get(position).getAddTime());
                viewHolderL.tvUserName.setText(myList.get(position).getUserName());
                viewHolderL.tvContent.setText(myList.get(position).getContent());
                // The avatar is requested only when getUserImg is non-null. The placeholder shows
                // while loading and also on error.
                if (myList.get(position).getUserImg() != null) {
                    Picasso.with(mContext)
                            .load(myList.get(position).getUserImg())
                            .placeholder(R.mipmap.nv)
                            .error(R.mipmap.nv)
                            .into(viewHolderL.tvUserhead);
                }
                break;

            case VALUE_RIGHT_TEXT:
                viewHolderR.tvSendTime.setText(myList.get(position).getAddTime());
                viewHolderR.tvUserName.setText(myList.get(position).getUserName());
                viewHolderR.tvContent.setText(myList.get(position).getContent());
                if (myList.get(position).getUserImg() != null) {
                    Picasso.with(mContext)
                            .load(myList.get(position).getUserImg())
                            .placeholder(R.mipmap.nan)
                            .error(R.mipmap.nan)
                            .into(viewHolderR.tvUserhead);
                }
                break;
            case VALUE_RIGHT_IMG:
                viewHolderImgR.tvSendTime.setText(myList.get(position).getAddTime());
                viewHolderImgR.tvUserName.setText(myList.get(position).getUserName());
                Picasso.with(mContext)
                        .load(myList.get(position).getImg())
                        .into(viewHolderImgR.tvContent);
                // Click listeners are replaced on every bind, so a recycled view never keeps the
                // listener of its earlier row.
                viewHolderImgR.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        }
                });
                Picasso.with(mContext)
                        .load(myList.get(position).getUserImg())
                        .into(viewHolderImgR.tvUserhead);
                break;

            case VALUE_LEFT_IMG:
                viewHolderImgL.tvSendTime.setText(myList.get(position).getAddTime());
                viewHolderImgL.tvUserName.setText(myList.get(position).getUserName());
                // The left image row loads its content from getBigImg. The right image row uses
                // getImg.
                Picasso.with(mContext)
                        .load(myList.get(position).getBigImg())
                        .into(viewHolderImgL.tvContent);
                viewHolderImgL.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                Picasso.with(mContext)
                        .load(myList.get(position).getUserImg())
                        .into(viewHolderImgL.tvUserhead);

                break;
            case VALUE_LEFT_VOICE:
                Drawable voice_other = mContext.getResources().getDrawable(R.mipmap.chatto_voice_playing_other);
                // setCompoundDrawables draws using the drawable's own bounds. Without setBounds,
                // bounds of zero size would hide the icon.
                voice_other.setBounds(0, 0, voice_other.getMinimumWidth(), voice_other.getMinimumHeight());
                // Left voice rows put the icon before the text. Right voice rows put it after.
                viewHolderVoiceL.tvContent.setCompoundDrawables(voice_other, null, null, null);

                viewHolderVoiceL.tvSendTime.setText(myList.get(position).getAddTime());
                viewHolderVoiceL.tvUserName.setText(myList.get(position).getUserName());
                viewHolderVoiceL.tvTime.setText(myList.get(position).getVoiceTime());
                Picasso.with(mContext)
                        .load(myList.get(position).getUserImg())
                        .into(viewHolderVoiceL.tvUserhead);
                // position is final and captured here, so the click reads the message this row was
                // bound to.
                viewHolderVoiceL.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击播放
                        String voiceName = myList.get(position).getVoiceName();
                        // Only names containing ".amr" are played. Clicks on other names do
                        // nothing. The left side passes the name itself as the path.
                        if (voiceName.contains(".amr")) {
                            String voice = myList.get(position).getVoiceName();
                            playMusic(voice);
                        }

                    }
                });
                break;

            case VALUE_RIGHT_VOICE:
                Drawable voice = mContext.getResources().getDrawable(R.mipmap.chatto_voice_playing);
                voice.setBounds(0, 0, voice.getMinimumWidth(), voice.getMinimumHeight());
                viewHolderVoiceR.tvContent.setCompoundDrawables(null, null, voice, null);


                viewHolderVoiceR.tvSendTime.setText(myList.get(position).getAddTime());
                viewHolderVoiceR.tvUserName.setText(myList.get(position).getUserName());
                viewHolderVoiceR.tvTime.setText(myList.get(position).getVoiceTime());
                Picasso.with(mContext)
                        .load(myList.get(position).getUserImg())
                        .into(viewHolderVoiceR.tvUserhead);


                viewHolderVoiceR.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击播放
                        String voiceName = myList.get(position).getVoiceName();
                        if (voiceName.contains(".amr")) {
                            // The right side builds the path from the app's external Movies
                            // directory plus the voice name, for example "<dir>/a.amr".
                            String voice = MyApp.getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)+ "/" +
                                    myList.get(position).getVoiceName();
                            playMusic(voice);
                        }
                    }
                });
                break;

        }
        return convertView;
    }

    class ViewHolderText {
        public ImageView tvUserhead;
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public TextView tvTime;
    }

    class ViewHolderImg {
        public ImageView tvUserhead;
        public TextView tvSendTime;
        public TextView tvUserName;
        public ImageView tvContent;
        public TextView tvTime;
    }

    /**
     * 语音播放
     */
    private void playMusic(String path) {
        try {
            // A clip that is still playing is stopped first, so a new click switches to the new
            // clip and never overlaps.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset returns the player to the idle state, which setDataSource requires. It also
            // allows the same player to be reused for every clip.
            mMediaPlayer.reset();// 把各项参数恢复到初始状态
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            // prepare runs synchronously on the calling thread. For a local file it returns before
            // start is called.
            mMediaPlayer.prepare();// 进行缓冲
            mMediaPlayer.start();// 开始播放
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    /**
     * The id equals the position, so ids shift whenever items are inserted at the head.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
