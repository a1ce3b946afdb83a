/*
 * Hosts a Unity player view inside an Android activity and drives 3D glasses try-on by sending
 * UnityPlayer.UnitySendMessage calls to the "CSharpManager" object. Unity calls back into the
 * public methods such as DealLoadEvent, ShowDetectionIntroduce, GCGoTryPage and Toast, and most of
 * them post a numbered message to mHandler so the UI work runs on the main looper. The static
 * fields models and only choose between single try (one model plus a row of material thumbnails)
 * and contrast try (all models at once). In single try, setData fills the shared style list,
 * setGridView sizes the grid and builds a new adapter, and a tapped thumbnail sends its material
 * name back to Unity. The back button stays disabled until a load result or a switch into single
 * try re-enables it one second later.
 */
package com.elbevel.glassesclient.wear3d.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.wear3d.bean.GlassesModel;
import com.elbevel.glassesclient.wear3d.bean.GlassesStyle;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.view.NoscrollGridView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Wear3DActivity extends UnityPlayerNativeActivity implements View.OnClickListener {
    private HorizontalScrollView scrollView;
    private ImageView iv_back;
    private View rl_header;

    private String TAG = Wear3DActivity.class.getSimpleName();

    /**
     * Last result passed in by DealLoadEvent; handler case 1 compares it with "YES", "NO" and
     * "NULL", and any other value changes nothing on screen.
     */
    private String loadResult = "";
    private ProgressBar secondBar;
    private View ll_loading;
    private String unityToastString = "";
    private NoscrollGridView ngv;
    /**
     * Material styles for the current single-try model, refilled in place by setData and handed to
     * each new adapter, so the adapter and the click listeners all read the same list.
     */
    private List<GlassesStyle> list = new ArrayList<>();
    private GlassesStyleAdapter adapter;
    GlassesStyle style;
    /**
     * Static navigation state read by back(); -1 and empty strings mean "not set", and being
     * static they keep whatever value was last stored, across instances of this activity.
     */
    public static int type = -1;
    public static String goodsId_3d = "";
    public static String collect = "";
    /**
     * True selects single try, which uses only models.get(0); false selects contrast try over
     * every entry in models.
     */
    public static boolean only = false;
    public static List<GlassesModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_3d);

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Back stays disabled while the new model set loads; only canBack, reached from a load
        // result or a switch into single try, enables it again.
        iv_back.setEnabled(false);


        // Requires models to hold at least one entry, since get(0) throws on an empty list.
        if (only) {//单试处理
            UnityPlayer.UnitySendMessage("CSharpManager", "ClearTouch", "");
            UnityPlayer.UnitySendMessage("CSharpManager", "setActiveGlassesNumber", "0");
            // For a model url "a" the argument is the base path, then "/a/AND-a.panxbundle+1".
            UnityPlayer.UnitySendMessage("CSharpManager", "GetModel", "http://203.0.113.10:8176/Upload/3dDemo/" + models.get(0).getUrl() + "/AND-" + models.get(0).getUrl() + ".panxbundle+1");
            setData(models.get(0));
            // Must run after setData, because the grid width is computed from list.size(); the
            // listener is attached afterwards because setGridView replaces the adapter.
            setGridView();
            adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
                @Override
                public void onItemBtnClick(View v, int position) {
                    UnityPlayer.UnitySendMessage("CSharpManager", "GetMaterial", list.get(position).getStyle());
                    adapter.notifyDataSetChanged();
                }
            });
            scrollView.setVisibility(View.VISIBLE);
        } else {
            // Joins one entry per model with "+", e.g. urls "a" and "b" give
            // ".../a/AND-a.panxbundle+1+.../b/AND-b.panxbundle+1", with no separator after the
            // last entry.
            StringBuilder url = new StringBuilder();
            for (int i = 0; i < models.size(); i++) {
                url.append("http://203.0.113.10:8176/Upload/3dDemo/" + models.get(i).getUrl() + "/AND-" + models.get(i).getUrl() + ".panxbundle+1");
                if (i != models.size() - 1) {
                    url.append("+");
                }
            }
            UnityPlayer.UnitySendMessage("CSharpManager", "setActiveGlassesNumber", "1");

            UnityPlayer.UnitySendMessage("CSharpManager", "ClearTouch", "");
            UnityPlayer.UnitySendMessage("CSharpManager", "GoContrastTry", url.toString());
            scrollView.setVisibility(View.GONE);
        }


        // The superclass call comes after the Unity messages, so the new mode is requested before
        // the parent activity handles the intent.
        super.onNewIntent(intent);
    }

    private void initView() {
        rl_header = findViewById(R.id.rl_header);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // Back starts disabled; it is first enabled by handler case 8, posted through canBack.
        iv_back.setEnabled(false);

        secondBar = (ProgressBar) findViewById(R.id.secondBar);
        secondBar.setVisibility(View.VISIBLE);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        ngv = (NoscrollGridView) findViewById(R.id.ngv);

        //Unity
        LinearLayout layout = (LinearLayout) findViewById(R.id.unity_view);
        // mUnityPlayer comes from UnityPlayerNativeActivity; its view is placed inside the
        // unity_view container instead of filling the whole window, which keeps the header and
        // thumbnail row visible.
        layout.addView(mUnityPlayer.getView());
    }

    public void canBack() {
        // Posts case 8 after a 1000 ms delay, so the back button turns on one second after a load
        // finishes or fails.
        mHandler.sendEmptyMessageDelayed(8, 1000);
    }

    /**
     * Handler created in a field initializer, so it binds to the main looper and every case below
     * may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // "YES" keeps back disabled and the spinner visible; "NO" and "NULL" hide the
                    // spinner and enable back a second later, and "NULL" also shows a load-failed
                    // toast asking the user to re-enter.
                    if ("YES".equals(loadResult)) {
                        iv_back.setEnabled(false);
                        secondBar.setVisibility(View.VISIBLE);
                    } else if ("NO".equals(loadResult)) {
                        canBack();
                        secondBar.setVisibility(View.GONE);
                    } else if ("NULL".equals(loadResult)) {
                        canBack();
                        secondBar.setVisibility(View.GONE);
                        ToastUtils.disPlayShort(getApplicationContext(), "加载失败,请尝试重新进入");
                    }
                }
                break;
                case 8:
                    iv_back.setEnabled(true);
                    break;

                case 5://单试或比较试
                    // Same Unity messages and views as onNewIntent for the chosen mode, but the
                    // loading spinner is hidden first.
                    secondBar.setVisibility(View.GONE);
                    if (only) {
                        setData(models.get(0));
                        setGridView();
                        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
                            @Override
                            public void onItemBtnClick(View v, int position) {
                                UnityPlayer.UnitySendMessage("CSharpManager", "GetMaterial", list.get(position).getStyle());
                                adapter.notifyDataSetChanged();
                            }
                        });

                        UnityPlayer.UnitySendMessage("CSharpManager", "setActiveGlassesNumber", "0");
                        UnityPlayer.UnitySendMessage("CSharpManager", "ClearTouch", "");
                        UnityPlayer.UnitySendMessage("CSharpManager", "GetModel", "http://203.0.113.10:8176/Upload/3dDemo/" + models.get(0).getUrl() + "/AND-" + models.get(0).getUrl() + ".panxbundle+1");
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        StringBuilder url = new StringBuilder();
                        for (int i = 0; i < models.size(); i++) {
                            url.append("http://203.0.113.10:8176/Upload/3dDemo/" + models.get(i).getUrl() + "/AND-" + models.get(i).getUrl() + ".panxbundle+1");
                            if (i != models.size() - 1) {
                                url.append("+");
                            }
                        }
                        UnityPlayer.UnitySendMessage("CSharpManager", "setActiveGlassesNumber", "1");

                        UnityPlayer.UnitySendMessage("CSharpManager", "ClearTouch", "");
                        UnityPlayer.UnitySendMessage("CSharpManager", "GoContrastTry", url.toString());
                        scrollView.setVisibility(View.GONE);
                    }
                    break;

                case 6://从比较试进入单试
                    // Unity identifies the chosen glasses as its url plus "+1", so url "a" matches
                    // "a+1"; if several match the last wins, and if none match the fresh default
                    // GlassesModel is used.
                    GlassesModel model = new GlassesModel();
                    for (int i = 0; i < models.size(); i++) {
                        if ((models.get(i).getUrl() + "+1").equals(msg.obj.toString())) {
                            model = models.get(i);
                        }
                    }
                    // Enables back a second after switching from contrast into single try, without
                    // waiting for a load result.
                    canBack();
                    setData(model);
                    setGridView();
                    adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {
                        @Override
                        public void onItemBtnClick(View v, int position) {
                            UnityPlayer.UnitySendMessage("CSharpManager", "GetMaterial", list.get(position).getStyle());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    UnityPlayer.UnitySendMessage("CSharpManager", "ClearTouch", "");
                    UnityPlayer.UnitySendMessage("CSharpManager", "GetModel", "http://203.0.113.10:8176/Upload/3dDemo/" + model.getUrl() + "/AND-" + model.getUrl() + ".panxbundle+1");
                    // Shows the thumbnail row, which contrast try hides.
                    scrollView.setVisibility(View.VISIBLE);
                    break;
                case 909:
                    // Reads unityToastString when the message runs, so it shows whatever text was
                    // stored most recently.
                    ToastUtils.disPlayShort(getApplicationContext(), unityToastString);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Rebuilds list from the model's material count; e.g. url "a" with two materials gives styles
     * "a_material_001" and "a_material_002" with images ".../a/_001.png" and ".../a/_002.png"; a
     * count of zero leaves list empty.
     */
    private void setData(GlassesModel model) {
        list.clear();
        for (int i = 0; i < model.getMaterialCount(); i++) {
            style = new GlassesStyle();
            // Only the first material starts checked, so its thumbnail shows without the v_frond
            // overlay.
            if (i == 0) {
                style.setIscheck(true);
            }
            style.setStyle(model.getUrl() + "_material_00" + (i + 1));
            style.setImg("http://203.0.113.10:8176/Upload/3dDemo/" + model.getUrl() + "/_00" + (i + 1) + ".png");
            list.add(style);
        }
    }

    /**
     * Lays out a one-row grid inside the horizontal scroller: e.g. 3 styles at density 2.0 give a
     * grid 3*(80+4)*2 = 504 px wide and 160 px columns, and the column count equals the style
     * count.
     */
    private void setGridView() {
        int size = list.size();
        int length = 80;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        ngv.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        ngv.setColumnWidth(itemWidth); // 设置列表项宽
        ngv.setHorizontalSpacing(5); // 设置列表项水平间距
        ngv.setStretchMode(GridView.NO_STRETCH);
        ngv.setNumColumns(size); // 设置列数量=列表集合数
        // A new adapter is built on every call, so any listener set on the previous one is
        // dropped.
        adapter = new GlassesStyleAdapter(getApplicationContext(), list);
        ngv.setAdapter(adapter);
    }

    /********************************Unity回调********************************/
    /**
     * 处理模型加载结果
     * DealLoadEvent
     */
    public void DealLoadEvent(String loadResult2) {
        // Stored before posting, so case 1 reads this value (or a newer one) when it runs.
        loadResult = loadResult2;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 返回上一界面
     * ClickEscape
     */
    public void ClickEscape() {
        back();
    }

    /**
     * 加载眼镜模型
     * ShowDetectionIntroduce
     */
    public void ShowDetectionIntroduce() {
        // Handled by case 5, which hides the spinner and loads the current models in the mode
        // chosen by only.
        mHandler.sendEmptyMessage(5);
    }

    public void showTryUI() {
        mHandler.sendEmptyMessage(4);
    }

    public void isScanQR() {
        mHandler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;

            default:
                break;
        }
    }

    public void back() {
        // Takes the last activity recorded by MyApp and relaunches its class with
        // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings the existing instance forward rather than
        // creating a new one.
        Activity currentActivity = MyApp.getInstance().getActivityList().get(MyApp.getInstance().getActivityList().size() - 1);
        Class<? extends Activity> aClass = currentActivity.getClass();
        // In contrast mode Unity is sent "GlassesContrast" before leaving.
        if (!only) {
            UnityPlayer.UnitySendMessage("CSharpManager", "GlassesContrast", "");
        }
        // Checks run in order type, goodsId_3d, then collect, and only the first one set decides
        // the extras; if none is set, no activity is started.
        if (type != -1) {
            //上一个界面传值
            startActivityForResult(new Intent(Wear3DActivity.this, aClass).putExtra("type", type).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
        } else if (!TextUtils.isEmpty(goodsId_3d)) {
            //上一个界面传值
            startActivityForResult(new Intent(Wear3DActivity.this, aClass).putExtra("goodsId_3d", goodsId_3d).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
        } else if (!TextUtils.isEmpty(collect)) {
            startActivityForResult(new Intent(Wear3DActivity.this, aClass).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
        }
    }


    public void BackspceEvent() {
        Toast("BackspceEvent");
    }


    public void EnterEvent() {
        Toast("EnterEvent");
        mHandler.sendEmptyMessage(990);
    }

    public void DTransformObject() {
    }

    public void STransformObject(String p1, String p2) {
        Toast("STransformObject\n" + p1 + "\n" + p2);
    }


    public void Toast(String s) {
        // The text is written before the message is posted, so the handler, which reads
        // unityToastString when it runs, shows it (or a newer one).
        unityToastString = s;
        mHandler.sendEmptyMessage(909);
    }

    public void SaveDetectionPD(String str) {

        // Unity gets "BackNoDetectionPD" first, then the received text is shown as a toast.
        UnityPlayer.UnitySendMessage("CSharpManager", "BackNoDetectionPD", "");
        Toast("SaveDetectionPD\n" + str);
    }

    public void RecommendSize(String RecommendSize01, String RecommendSize02, String RecommendSize03, String PDSize) {
    }

    public void TryCapture(String s) {
        Toast("TryCapture\n" + s);
        // After the toast, Unity is told to start tracking again.
        UnityPlayer.UnitySendMessage("CSharpManager", "StartTracker","");
    }

    public void MCGoTryPage(String s) {
        Toast("MCGoTryPage\n" + s);
        UnityPlayer.UnitySendMessage("CSharpManager", "StartTracker","");
    }

    public void ContrastCapture(String s) {
        Toast("ContrastCapture\n" + s);
    }

    /**
     * The material argument is ignored; the glasses string is passed to case 6 through msg.obj.
     */
    public void GCGoTryPage(String glassess, String material) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = glassess;
        mHandler.sendMessage(msg);
    }

    //适配器
    class GlassesStyleAdapter extends MyBaseAdapter {
        private OnItemBtnClickListener onItemBtnClickListener;

        public GlassesStyleAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_glasses_style;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
            // Views come through the holder supplied by MyBaseAdapter, which uses
            // item_glasses_style as the row layout.
            ImageView iv = holder.obtainView(convertView, R.id.iv_goods);
            View v_frond = holder.obtainView(convertView, R.id.v_frond);
            final GlassesStyle item = (GlassesStyle) getItem(position);
            Picasso.with(Wear3DActivity.this).load(item.getImg())
                    .placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv);
            // The v_frond overlay covers every unchecked thumbnail and is hidden on the checked
            // one, marking the current material.
            if (item.ischeck()) {
                v_frond.setVisibility(View.GONE);
            } else {
                v_frond.setVisibility(View.VISIBLE);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sends the material to Unity and refreshes the adapter; the
                    // checked flags are moved to the tapped item only when a listener is set.
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, position);
                        for (int i = 0; i < Wear3DActivity.this.list.size(); i++) {
                            Wear3DActivity.this.list.get(i).setIscheck(false);
                        }
                        Wear3DActivity.this.list.get(position).setIscheck(true);
                    }
                }
            });
            return convertView;
        }


        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }
    }

}
