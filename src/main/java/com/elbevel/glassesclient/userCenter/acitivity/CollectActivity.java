/*
 * Shows the user's collected goods in a pull-to-refresh list, loads them from the server when the
 * screen opens and on every swipe, and lets a long press delete one entry after a confirmation
 * dialog. Both network replies come back through mHandler: arg1 32 carries the list and arg1 16
 * the delete result. A delete with status 2 triggers getCollect again, so the shown list is always
 * replaced by the server's copy. The field list and the adapter's list must stay the same object,
 * because the click and delete handlers look items up in list by position.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.BaseSwipeRefreshLayout;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.elbevel.glassesclient.userCenter.bean.CollectBean;
import com.elbevel.glassesclient.userCenter.bean.CollectListBean;
import com.elbevel.glassesclient.wear3d.activity.Wear3DActivity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private String Tag = "CollectActivity";
    private ListView lv_collect;
    /**
     * Same object the adapter displays; every replacement is followed by adapter.setList(list) so
     * positions from the ListView index the right CollectBean.
     */
    private List<CollectBean> list;
    private CollectListAdapter adapter;
    private BaseSwipeRefreshLayout srLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        // On KitKat and later the status bar is made translucent and tinted with mainColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 创建状态栏的管理实例
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);//通知栏所需颜色
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        initView();
        // Must run after initView, because the reply handler uses srLayout, adapter and list.
        getCollect();
    }

    private void initView() {
        lv_collect = (ListView) findViewById(R.id.lv_collect);
        list = new ArrayList<>();
        srLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        srLayout.setOnRefreshListener(this);
        adapter = new CollectListAdapter(this, list);
        lv_collect.setAdapter(adapter);
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A goodStatus of "0" means the item is delisted, so only a toast is shown and the
                // details screen is not opened.
                if ("0".equals(list.get(position).getGoodStatus())) {
                    ToastUtils.disPlayShort(CollectActivity.this, "该商品已下架");
                } else {
                    // Request code 0; if the details screen returns RESULT_OK, onActivityResult
                    // closes this screen too. REORDER_TO_FRONT brings an existing details instance
                    // forward instead of stacking a new one.
                    startActivityForResult(new Intent(CollectActivity.this, GoodsDetailsActivity.class)
                            .putExtra("goodId", list.get(position).getGoodId()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
                }
            }
        });

        lv_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAlert("提示", "是否删除收藏", position);
                // Returning true consumes the long press, so the item click does not also open the
                // details screen.
                return true;
            }
        });
    }

    /**
     * Sends the stored userId; the reply is posted to mHandler tagged 32, which handleMessage
     * reads from msg.arg1.
     */
    public void getCollect() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SharePerfUtil.getUserId());
        // The loading dialog stays up until handleMessage receives SUCCESS or FAIL.
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/App_Two/GetCollect", params, mHandler,
                32);
    }

    /**
     * Sends the collection record id (not the goods id); the reply is handled under arg1 16.
     */
    public void delCollect(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        showLD("加载中，请稍候……");
        Global.getInstance().delCollect(params, mHandler);
    }

    /**
     * Created on the main thread, so replies are handled on the UI thread and may touch views
     * directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    // Stops the spinner on any successful reply, whether a swipe or a plain call
                    // started the load.
                    if(srLayout.isRefreshing()){
                        srLayout.setRefreshing(false);
                    }
                    switch (msg.arg1) {
                        //获取收藏列表
                        case 32:
                            CollectListBean bean = new Gson().fromJson(msg.obj.toString(), CollectListBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Status 1 and 2 are handled the same way: a non-empty entityList
                            // replaces list, a null or empty one becomes a new empty list that
                            // clears the view. Any other status leaves the current list on screen.
                            switch (bean.getStatus()) {
                                case 1:
                                    if (bean.getEntityList() != null && bean.getEntityList().size() > 0) {
                                        list = bean.getEntityList();
                                    } else {
                                        list = new ArrayList<CollectBean>();
                                    }

                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    if (bean.getEntityList() != null && bean.getEntityList().size() > 0) {
                                        list = bean.getEntityList();
                                    } else {
                                        list = new ArrayList<CollectBean>();
                                    }

                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    break;
                            }
                            break;
                        //删除收藏
                        case 16:
                            BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Only status 2 reloads the list; for any other status the old entries
                            // stay and the loading dialog has already been closed.
                            switch (baseBean.getStatus()) {
                                case 2:
                                    // Reloading shows the loading dialog again until the list
                                    // reply arrives.
                                    getCollect();
                                    break;
                            }
                            break;
                    }
                    break;
                case Global.FAIL:
                    cancelLD();
                    // On failure the spinner is stopped without checking whether it is running.
                    srLayout.setRefreshing(false);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Takes the activity just below this one in MyApp's list (index size - 2) and
                // brings it to front; with fewer than two entries get throws
                // IndexOutOfBoundsException.
                Class c = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 2).getClass();
                startActivity(new Intent(this, c).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key uses the same navigation as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Class c = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 2).getClass();
            startActivity(new Intent(this, c).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }
        // Returns false for every key, so the event is reported as not handled.
        return false;
    }

    /**
     * The position is captured when the dialog opens; the confirm button reads list at click time,
     * so a reload in between would change which entry it deletes.
     */
    public void showAlert(String title, String content, final int position) {

        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout
                .findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout
                .findViewById(R.id.tv_content);

        tv_content.setText(content);
        TextView sureTv = (TextView) alertLayout
                .findViewById(R.id.alert_right_button);
        TextView calTv = (TextView) alertLayout
                .findViewById(R.id.alert_left_button);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the record id of the entry, then closes the dialog; the list refreshes
                // only when the delete reply has status 2.
                delCollect(list.get(position).getId());
                AlertDialogUtils.dissmis();
            }
        });
        calTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dissmis();
            }
        });
        AlertDialogUtils.customDialog(alertLayout, mContext);

    }

    /**
     * Reuses the goods list row layout; the 3D and add icons are hidden on every bind because
     * recycled rows may have them visible.
     */
    class CollectListAdapter extends MyBaseAdapter {


        public CollectListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_goods_list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            ImageView iv_goods = holder.obtainView(convertView, R.id.iv_goods);
            ImageView iv_3d = holder.obtainView(convertView, R.id.iv_3d);
            ImageView iv_add = holder.obtainView(convertView, R.id.iv_add);
            iv_3d.setVisibility(View.GONE);
            iv_add.setVisibility(View.GONE);
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
            TextView tv_price = holder.obtainView(convertView, R.id.tv_price);
            TextView tv_sell_no = holder.obtainView(convertView, R.id.tv_sell_no);
            CollectBean item = (CollectBean) getItem(position);
            tv_title.setText(item.getGoodName());
            // Price gets a yuan sign; the sales line reads as the count followed by "people paid".
            tv_price.setText("￥" + item.getGoodNewPrice());
            tv_sell_no.setText(item.getTotalSaleNum() + "人付款");
            // The logo path has backslashes turned into forward slashes and is appended to the
            // server root; the same image is used as placeholder and on load error.
            Picasso.with(mContext).
                    load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\", "/"))
                    .placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods)
                    .into(iv_goods);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the details screen closes this list as well.
        if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        getCollect();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared collect field on Wear3DActivity when this screen is destroyed.
        Wear3DActivity.collect = "";
        super.onDestroy();
    }
}
