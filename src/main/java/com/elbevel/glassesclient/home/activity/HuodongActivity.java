/*
 * Shows a promotions screen with two banner images and a grid of activity ads, and lets the user
 * pull the screen down to reload them. `onCreate` builds the views and the pull-to-refresh header,
 * then `getShowList` posts a request whose reply comes back to `mHandler` tagged 89. The handler
 * stops the refresh header and the loading dialog on both success and failure. On status 1 it
 * loads or hides each banner and swaps the grid data. The header views are fields shared by
 * `createRefreshView` and the refresh listener, so the header must be built before any refresh
 * callback runs.
 */
package com.elbevel.glassesclient.home.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.RegisteredActivity;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.home.bean.GetShowListBean;
import com.elbevel.glassesclient.userCenter.acitivity.RechargeActivity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.elbevel.utils.view.NoscrollGridView;
import com.elbevel.utils.view.PullToRefreshLayout;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HuodongActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_zhuce, iv_chongzhi;
    private NoscrollGridView ngv_huodong;
    private ScrollView scrollView;
    /**
     * Tag under which the raw reply to the list request is written through `LogUtil`.
     */
    private String Tag = "HuodongActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong);

        // Tinting the status bar needs the translucent status flag, which is applied only on
        // KitKat and newer; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //设置状态栏颜色
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }

        // `initView` must run before the first request, because the reply handler uses the
        // banners, the list and the adapter that it creates; this first load runs without the
        // pull-down header.
        initView();
        getShowList();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground, for example back from `ActListActivity`, looks up the
        // scroll view again and scrolls it back to the top.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);
        super.onResume();
    }


    private void initView() {
        //下拉刷新
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        // The header views are created here, before the listener that changes them is attached.
        createRefreshView();
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                Log.d("TAG", "onRefresh() called with: ");
                imgDone.setVisibility(View.GONE);
                imageView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // A pull only asks for the list again; `mHandler` ends the refresh when the reply
                // or the failure arrives.
                getShowList();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float dragDistance, float percent, float refreshHeight) {
                // A percent of 1 or more means the pull has reached the refresh height, so the
                // label changes and the arrow flips 180 degrees to ask for release; below that the
                // arrow points down again.
                if (percent >= 1) {
                    textView.setText("松开刷新");
                    imgDone.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setRotation(180);
                } else {
                    textView.setText("下拉刷新");
                    imgDone.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setRotation(0);
                }
            }

            @Override
            public void onFinish() {
                // After a refresh ends, the arrow and spinner give way to the check mark until the
                // next drag resets the header.
                textView.setText("刷新成功");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                imgDone.setVisibility(View.VISIBLE);
                Log.d("TAG", "textView.Text: " + textView.getText());
            }
        });
        mPullToRefreshView.setFinishRefreshToPauseDuration(800);

        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_chongzhi = (ImageView) findViewById(R.id.iv_chongzhi);
        iv_zhuce = (ImageView) findViewById(R.id.iv_zhuce);
        iv_chongzhi.setOnClickListener(this);
        iv_zhuce.setOnClickListener(this);

        ngv_huodong = (NoscrollGridView) findViewById(R.id.ngv_huodong);
        // The grid starts empty and stays so until the first reply fills it.
        list = new ArrayList<>();
        adapter = new HuodongAdapter(HuodongActivity.this, list);
        ngv_huodong.setAdapter(adapter);

        ngv_huodong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes `list`, which the handler keeps pointing at the same
                // data it gives the adapter, so the two extras come from the cell that was shown.
                startActivityForResult(new Intent(HuodongActivity.this, ActListActivity.class)
                        .putExtra("goodType", list.get(position).getGoodType())
                        .putExtra("goodTypeA", list.get(position).getGoodTypeA()), 0);
            }
        });


    }


    /**
     * Header views set by `createRefreshView` and switched between the drag, refreshing and
     * finished states by the refresh listener.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    private ImageView imgDone;
    public PullToRefreshLayout mPullToRefreshView;

    /**
     * Body of the last reply after its slashes were normalized.
     */
    String res;


    /**
     * Inflates `layout_head` as the refresh header and sets its idle state: idle label, down arrow
     * shown, spinner and check mark hidden.
     */
    private View createRefreshView() {
        View headerView = mPullToRefreshView.setRefreshView(R.layout.layout_head);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");

        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.down_arrow);
        imgDone = (ImageView) headerView.findViewById(R.id.img_done);
        imgDone.setImageResource(R.mipmap.ic_check_circle_black);
        imgDone.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        return headerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_zhuce:
                // A logged-in user only gets a toast. Otherwise registration opens with request
                // code 11 and a "huodong" flag.
                if (SharePerfUtil.getIsLogin()) {
                    ToastUtils.disPlayShort(HuodongActivity.this, "您已注册");
                } else {
                    startActivityForResult(new Intent(HuodongActivity.this, RegisteredActivity.class)
                            .putExtra("key", "注册").putExtra("flag", "huodong"), 11);
                }
                break;
            case R.id.iv_chongzhi:

                // Recharge needs a logged-in account; without one, a login prompt dialog is shown
                // instead.
                if (SharePerfUtil.getIsLogin()) {
                    startActivity(new Intent(HuodongActivity.this, RechargeActivity.class));
                } else {
                    showLoginAlert("登录提示", "您尚未登录您的帐号，是否去登录？");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with no looper argument while the activity is being built on the main thread, so
     * replies are handled on the UI thread and can touch views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:


                    // Stop the refresh header and loading dialog first, so the UI leaves its busy
                    // state whatever the reply holds.
                    if (mPullToRefreshView.isRefreshing()) {
                        mPullToRefreshView.setRefreshing(false);
                    }
                    cancelLD();
                    Log.i("TAG", msg.obj.toString());
                    res = msg.obj.toString().replace("\\", "/");
                    res = res.replace("//", "/");
                    // `arg1` is the request tag passed to `postString`; 89 is the one
                    // `getShowList` uses.
                    switch (msg.arg1) {
                        case 89://活动
                            GetShowListBean bean = new Gson().fromJson(res, GetShowListBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // Only status 1 changes the screen; any other status leaves the
                            // current banners and grid as they are.
                            switch (bean.getStatus()) {
                                case 1:
                                    // An empty path hides the registration banner. Otherwise the
                                    // image is loaded from the host plus the path, with the same
                                    // placeholder shown while loading or on error.
                                    if (TextUtils.isEmpty(bean.getMessage1())) {
                                        iv_zhuce.setVisibility(View.GONE);
                                    } else {
                                        iv_zhuce.setVisibility(View.VISIBLE);
                                        Picasso.with(mContext).load("http://203.0.113.10:8176" + bean.getMessage1()).placeholder(R.mipmap.yandu).error(R.mipmap.yandu).into(iv_zhuce);
                                    }

                                    if (TextUtils.isEmpty(bean.getMessage2())) {
                                        iv_chongzhi.setVisibility(View.GONE);
                                    } else {
                                        iv_chongzhi.setVisibility(View.VISIBLE);
                                        Picasso.with(mContext).load("http://203.0.113.10:8176" + bean.getMessage2()).placeholder(R.mipmap.chongzhifanxian).error(R.mipmap.chongzhifanxian).into(iv_chongzhi);
                                    }

                                    // A null list keeps the cells already shown. A new list
                                    // replaces both the field and the adapter data, so taps and
                                    // cells stay in step.
                                    if (bean.getEntityList1() != null) {
                                        list = bean.getEntityList1();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }

                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case Global.FAIL:
                    //出错
                    if (mPullToRefreshView.isRefreshing()) {
                        mPullToRefreshView.setRefreshing(false);
                    }
                    cancelLD();
                    break;
                default:
                    break;
            }

        }

        ;
    };

    /**
     * 活动专区
     */

    public void getShowList() {
        // Sends no parameters and tags the reply with 89 so the handler can pick the parse branch.
        postString("http://203.0.113.10:8176/App_Areas/Activity/GetShowList",null,mHandler,89);
    }


    private List<GetShowListBean.EntityList1> list;
    private HuodongAdapter adapter;

    /**
     * Grid adapter whose cells each show one activity's ad photo.
     */
    public class HuodongAdapter extends MyBaseAdapter {

        public HuodongAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_huodong;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            ImageView iv = holder.obtainView(convertView, R.id.iv);
            GetShowListBean.EntityList1 item = (GetShowListBean.EntityList1) getItem(position);
            // The photo path has its backslashes turned into slashes before it is appended to the
            // host; `shenmimoshi` is shown while loading and on error.
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getActADPhoto().replace("\\", "/")).placeholder(R.mipmap.shenmimoshi).error(R.mipmap.shenmimoshi).into(iv);
            return convertView;
        }
    }
}
