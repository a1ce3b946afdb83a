/*
 * Chat screen with one support account. The history for the logged-in account is read from ACache
 * as a Gson list, shown through ChatMsgViewAdapter, and written back after every new message.
 * Outgoing text goes to MyApp.sendMessageIM and is added as a right-hand row. Incoming messages
 * arrive at the Handler that this activity registers with MyApp in onCreate and clears in
 * onDestroy. onResume reloads the stored history, so entries saved while the screen was in the
 * background appear when it returns.
 */
package com.elbevel.glassesclient.customerService.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.customerService.adapter.ChatMsgViewAdapter;
import com.elbevel.glassesclient.customerService.bean.ChatMsgEntity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dataUtils.DateUitls;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.afinal.simplecache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天：与 toid 的会话，记录存在 ACache 中当前帐号的键下（与 MyApp 收到消息时写的相同）
 */
public class MeetingRoomActivity extends BaseActivity implements View.OnClickListener {
    private String toid;// 客服的IM账号
    private ListView lv_chat;
    private EditText et_content;
    private ChatMsgViewAdapter adapter;
    private List<ChatMsgEntity> list;
    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        // The peer account comes from the launching Intent's "toid" extra and is used only when
        // sending.
        toid = getIntent().getStringExtra("toid");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_content = (EditText) findViewById(R.id.et_content);

        mCache = ACache.get(this);
        list = new ArrayList<ChatMsgEntity>();
        adapter = new ChatMsgViewAdapter(this, list);
        lv_chat.setAdapter(adapter);
        // Paired with setmHandler(null) in onDestroy.
        MyApp.getInstance().setmHandler(mHandler);
    }

    /**
     * 聊天记录：每次回到前台时重新读取（不在前台时 MyApp 把收到的消息写进记录）
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The history is keyed by the logged-in account only, not by toid, so all support accounts
        // share one stored list. Gson returns null when nothing is stored yet.
        List<ChatMsgEntity> saved = new Gson().fromJson(mCache.getAsString(SharePerfUtil.getAccount()),
                new TypeToken<List<ChatMsgEntity>>() {
                }.getType());
        // Refilled in place, so the list object given to the adapter stays the same one that
        // addMsg saves.
        list.clear();
        if (saved != null) {
            list.addAll(saved);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        MyApp.getInstance().setmHandler(null);
        super.onDestroy();
    }

    /**
     * 加到列表末尾并保存记录
     */
    private void addMsg(ChatMsgEntity entity) {
        adapter.addItemToFoot(entity);
        // Rewrites the full history under the account key after each message.
        mCache.put(SharePerfUtil.getAccount(), new Gson().toJson(list));
    }

    private void send() {
        String text = et_content.getText().toString();
        // Empty input sends nothing. Whitespace-only text is not empty, so it is sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String now = DateUitls.getNow();
        // The same timestamp goes to the outgoing message and to the local row, so both show the
        // same time.
        MyApp.getInstance().sendMessageIM(SharePerfUtil.getAccount(), toid,
                SharePerfUtil.getAccount(), now, text, 1);
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setContent(text);
        entity.setAddTime(now);
        entity.setType(ChatMsgViewAdapter.VALUE_RIGHT_TEXT);
        addMsg(entity);
        // Cleared only after the message is sent and stored.
        et_content.setText("");
    }

    // 收到的消息：what 0 文本（obj 为内容），2 图片、4 语音（obj 为 ChatMsgEntity）
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setContent((String) msg.obj);
                    // Stamped with the time the handler runs, not a time carried in the message.
                    entity.setAddTime(DateUitls.getNow());
                    entity.setType(ChatMsgViewAdapter.VALUE_LEFT_TEXT);
                    addMsg(entity);
                    break;
                case 2:
                case 4:
                    // Added unchanged, so the sender of the message must already have set its
                    // Type. Any other what value is ignored.
                    addMsg((ChatMsgEntity) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                send();
                break;
        }
    }
}
