/*
 * Shows a goods introduction as a vertical list of images. onCreateView builds an empty list and
 * adapter, reads goodId from the activity intent, and posts a request tagged 8 to mHandler. It
 * also shows a loading dialog. On success with status 1, mHandler appends each image path from the
 * response to the shared list and refreshes the adapter. Each row then loads its image with
 * Picasso from the server host plus the slash-normalised path.
 */
package com.elbevel.glassesclient.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.utils.logUtils.LogUtil;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailsImgFragment extends BaseFragment {
    private static GoodsDetailsImgFragment instance;
    private View root;
    private ListView lv_goods_img;
    private GoodsImgAdapter adapter;
    /**
     * A raw list shared with the adapter. The handler appends response paths to it, and the
     * adapter renders them.
     */
    private List list;
    private String goodId;

    public static GoodsDetailsImgFragment newInstance() {
        if (instance == null) {
            instance = new GoodsDetailsImgFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_goods_img, null);
        initView();
        // The intent extra is read after initView but before the request, so the request uses the
        // current goodId. The value is null if the extra is absent.
        if (getActivity().getIntent().hasExtra("goodId")) {
            goodId = getActivity().getIntent().getStringExtra("goodId");
        }
        getGoodIntroduce();
        return root;
    }

    private void getGoodIntroduce() {
        Map<String, String> params = new HashMap<>();
        params.put("goodId", goodId);
        LogUtil.logWrite("goodId+2", goodId + "");
        // The 8 passed here pairs with the handler's arg1 case 8. mHandler is the target that
        // receives the result.
        postString("http://203.0.113.1:8176/App_Areas/GetGood/GetGoodIntroduce", params, mHandler, 8);
        showLD("数据加载中，请等待……");
    }

    private void initView() {
        list = new ArrayList();
        adapter = new GoodsImgAdapter(getActivity(), list);

        lv_goods_img = (ListView) root.findViewById(R.id.lv_goods_img);
        lv_goods_img.setAdapter(adapter);
    }

    class GoodsImgAdapter extends MyBaseAdapter {
        public GoodsImgAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_goods_img;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
            // Each list item is a path string, read back through toString.
            String item = getItem(position).toString();
            // Calling into() on the same ImageView again in the next line replaces this request in
            // Picasso.
            Picasso.with(mContext).load(item).into(iv_goods);
            // Backslashes become slashes before the host is prepended. For example, "\\img\\a.jpg"
            // becomes host + "/img/a.jpg". The img_goods image is shown while the image loads and
            // again if it fails.
            Picasso.with(mContext).load("http://203.0.113.1:8176" + item.replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_goods);
            return convertView;
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    // Both the success and failure branches close the loading dialog, so it never
                    // stays open after a reply.
                    cancelLD();
                    switch (msg.arg1) {
                        case 8:
                            Log.i("TAG", msg.obj.toString());
                            GoodIntroduceBean bean = new Gson().fromJson(msg.obj.toString(), GoodIntroduceBean.class);
                            // Status 1 is the only status handled. Any other status adds nothing
                            // to the list.
                            switch (bean.getStatus()) {
                                case 1:
                                    // A null or empty array leaves the list unchanged. A repeated
                                    // success appends again, so the same paths can appear twice.
                                    if (null != bean.getMessage1() && bean.getMessage1().length > 0) {
                                        for (int i = 0; i < bean.getMessage1().length; i++) {
                                            list.add(bean.getMessage1()[i]);
                                        }
                                        // setList is given the same list object the adapter
                                        // already holds. notifyDataSetChanged then redraws the
                                        // rows.
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        }
    };

    /**
     * The response shape for request 8. message1 holds image paths as strings.
     */
    public class GoodIntroduceBean extends BaseBean {
        private String[] message1;

        public String[] getMessage1() {
            return message1;
        }

        public void setMessage1(String[] message1) {
            this.message1 = message1;
        }
    }
}
