/*
 * Builds the user-center screen: it shows login state and balance, sends taps to account, order
 * and service screens, lets the user replace the avatar by camera or gallery, and marks
 * order-status icons when the server reports pending items. onCreateView inflates the layout,
 * binds views in initView, starts the order-prompt request, then fills the login-dependent fields
 * in setInfo. Network replies come back through mHandler, sorted by the arg1 tag given to
 * postString: 99 for order prompts and 82 for the avatar upload. For the avatar, a tap on the
 * header opens imgpop, which posts to photoHandler; getTakePhoto then picks and crops, and
 * takeSuccess hands the path to showImg, which uploads and displays it. Returning from an order
 * screen with request code 123 and RESULT_OK fetches the prompt counts again.
 */
package com.elbevel.glassesclient.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.elbevel.glassesclient.AllActivity;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.BaseFragment;
import com.elbevel.glassesclient.bean.OrderPromptBean;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.popwindows.ImgPickerPopupwindow;
import com.elbevel.glassesclient.userCenter.acitivity.BackOrderActivity;
import com.elbevel.glassesclient.userCenter.acitivity.BillActivity;
import com.elbevel.glassesclient.userCenter.acitivity.CollectActivity;
import com.elbevel.glassesclient.userCenter.acitivity.CouponActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MapActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MessageActivity;
import com.elbevel.glassesclient.userCenter.acitivity.MyOrderActivity;
import com.elbevel.glassesclient.userCenter.acitivity.RechargeActivity;
import com.elbevel.glassesclient.userCenter.acitivity.RechargeRecordActivity;
import com.elbevel.glassesclient.userCenter.acitivity.SettingActivity;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.fileUtils.FileUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

/**
 * The fragment is its own click listener for each view wired in initView, and onClick dispatches
 * on the view id.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used when the raw upload reply is written out in mHandler.
     */
    private String Tag="UserCenterFragment";

    /**
     * Shared instance handed out by newInstance; it is created on the first call and reused after
     * that.
     */
    private static UserCenterFragment instance;
    /**
     * Inflated layout. Every findViewById here goes through it, including the ones in mHandler, so
     * it has to be set before initView runs and before a reply is handled.
     */
    private View root;
    /**
     * Opened on the host activity in onCreateView; setInfo reads the cached "userBean" object from
     * it.
     */
    private ACache mCache;
    /**
     * setInfo toggles lab_balance, tv_balance and tv_recharge by login state. mHandler swaps the
     * top icons of tv_wait_* and tv_back according to the prompt counts.
     */
    private TextView tv_his,tv_recharge,tv_balance,tv_wait_pay,tv_wait_send,tv_wait_get,tv_wait_assess,
            tv_back,tv_account,tv_setting,tv_collection,tv_near,tv_invoice,tv_message,lab_balance,
            tv_youhuijuan;
    /**
     * Avatar view, set from showImg after a pick and from onActivityResult on a crop result.
     */
    private ImageView iv_header;
    /**
     * These containers only serve as click targets.
     */
    private View ll_order,ll_setting,ll_collection,ll_near,ll_invoice,ll_message;
    //剪裁图片返回
    private final int CROP_RESULT_CODE = 2;
    //请求相册
    private final int START_ALBUM_REQUESTCODE = 0;
    //调用照相机
    private final int CAMERA_WITH_DATA = 1;
    // 是否需要自带的图片剪裁功能，true为有，false为没有
    private boolean withOwnCrop = false;
    /**
     * Popup built in initView with photoHandler as its callback; photoHandler treats arg1 1 as
     * camera and 2 as gallery.
     */
    private ImgPickerPopupwindow imgpop;


    /**
     * Lazily creates the single instance and returns the same object on later calls.
     */
    public static UserCenterFragment newInstance() {
        if(instance==null){
            instance=new UserCenterFragment();
        }
        return instance;
    }


    /**
     * 创建视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; root is what this fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout root's params are not resolved against
        // container.
        root = inflater.inflate(R.layout.fragment_usercenter,null);
        // The cache must be open before setInfo reads userBean from it.
        mCache = ACache.get(getActivity());
        // Views must be bound first, because the prompt reply and setInfo both write into them.
        initView();
        getOrderPrompt();
        setInfo();
        return root;
    }

    /**
     * Formats the balance string from preferences to one decimal place, for example "12.34"
     * becomes "12.3" and "7" becomes "7.0". An empty or missing string leaves the current text,
     * and parseDouble throws on a non-numeric string.
     */
    public void setBalance(){
        if (!TextUtils.isEmpty(SharePerfUtil.getBalance())) {
            // The pattern gives at least one integer digit and exactly one fraction digit.
            DecimalFormat df = new DecimalFormat("######0.0");
            Double balance = Double.parseDouble(SharePerfUtil.getBalance());
            String yue = df.format(balance);
            tv_balance.setText(yue);
        }
    }

    @Override
    public void onResume() {
        // Reloaded on each resume, so a balance stored in preferences while another screen was in
        // front shows when this one returns.
        setBalance();
        super.onResume();
    }

    /**
     * 选取图片成功回调
     *
     * @param imagePath
     */
    @Override
    public void takeSuccess(String imagePath) {
        // After the base handling, the picked path is uploaded and shown by showImg.
        super.takeSuccess(imagePath);
        showImg(imagePath);
    }

    @Override
    public void takeFail(String msg) {
        super.takeFail(msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * 显示图片
     */
    private void showImg(String imagePath) {
        // An inSampleSize of 2 decodes at half width and half height, a quarter of the pixels; an
        // 800x800 file becomes a 400x400 bitmap.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
        // The same down-sampled bitmap is Base64-encoded and uploaded before it is shown, so the
        // server receives the half-size image.
        updataImg(FileUtils.Bitmap2StrByBase64(bitmap));
        iv_header.setImageBitmap(bitmap);
    }

    /**
     * Switches the header area by login state. When logged in, the balance label, value and
     * recharge link show and the account prompt hides. When logged out, the account prompt reads
     * "请登录" and the balance is hidden.
     */
    public void setInfo() {
        if (SharePerfUtil.getIsLogin()) {
                UserBean asObject = (UserBean) mCache.getAsObject("userBean");
            // Same one-decimal formatting as setBalance; an empty balance keeps the previous text.
            if (!TextUtils.isEmpty(SharePerfUtil.getBalance())) {
                DecimalFormat df = new DecimalFormat("######0.0");
                Double balance = Double.parseDouble(SharePerfUtil.getBalance());
                String yue = df.format(balance);
                tv_balance.setText(yue);
            }
            lab_balance.setVisibility(View.VISIBLE);
            tv_balance.setVisibility(View.VISIBLE);
            tv_recharge.setVisibility(View.VISIBLE);
            tv_account.setVisibility(View.GONE);
        }else {
            tv_account.setText("请登录");
            tv_account.setVisibility(View.VISIBLE);
            lab_balance.setVisibility(View.GONE);
            // INVISIBLE keeps the balance's layout space, while the label and recharge link
            // collapse with GONE.
            tv_balance.setVisibility(View.INVISIBLE);
            tv_recharge.setVisibility(View.GONE);
        }
    }

    /**
     * 创建视图
     */
    private void initView() {
        // Looks up each view in root and gives the top icons explicit bounds: 80x80 for the five
        // order-status entries and 100x100 for the service entries.
        tv_his=(TextView) root.findViewById(R.id.tv_his);
        tv_his.setOnClickListener(this);
        tv_recharge=(TextView) root.findViewById(R.id.tv_recharge);
        lab_balance=(TextView) root.findViewById(R.id.lab_balance);
        tv_balance=(TextView) root.findViewById(R.id.tv_balance);
        ll_order = root.findViewById(R.id.ll_order);
        ll_setting = root.findViewById(R.id.ll_setting);
        ll_collection = root.findViewById(R.id.ll_collection);
        ll_near = root.findViewById(R.id.ll_near);
        ll_invoice = root.findViewById(R.id.ll_invoice);
        ll_message = root.findViewById(R.id.ll_message);
        tv_wait_pay=(TextView) root.findViewById(R.id.tv_wait_pay);
        Drawable drawable_wait_pay = getResources().getDrawable(R.mipmap.my_nopay);
        // setCompoundDrawables draws nothing without bounds, so each drawable gets setBounds
        // before it is attached.
        drawable_wait_pay.setBounds(0, 0, 80, 80);
        tv_wait_pay.setCompoundDrawables(null, drawable_wait_pay, null, null);
        tv_wait_send=(TextView) root.findViewById(R.id.tv_wait_send);
        Drawable drawable_wait_send = getResources().getDrawable(R.mipmap.my_sending);
        drawable_wait_send.setBounds(0, 0, 80, 80);
        tv_wait_send.setCompoundDrawables(null, drawable_wait_send, null, null);
        tv_wait_get=(TextView) root.findViewById(R.id.tv_wait_get);
        Drawable drawable_wait_get = getResources().getDrawable(R.mipmap.my_receiving);
        drawable_wait_get.setBounds(0, 0, 80, 80);
        tv_wait_get.setCompoundDrawables(null, drawable_wait_get, null, null);
        tv_wait_assess=(TextView) root.findViewById(R.id.tv_wait_assess);
        Drawable drawable_wait_assess = getResources().getDrawable(R.mipmap.my_evaluation);
        drawable_wait_assess.setBounds(0, 0, 80, 80);
        tv_wait_assess.setCompoundDrawables(null, drawable_wait_assess, null, null);
        tv_back=(TextView) root.findViewById(R.id.tv_back);
        Drawable drawable_back = getResources().getDrawable(R.mipmap.my_returns);
        drawable_back.setBounds(0, 0, 80, 80);
        tv_back.setCompoundDrawables(null, drawable_back, null, null);
        tv_account=(TextView) root.findViewById(R.id.tv_account);
        iv_header=(ImageView) root.findViewById(R.id.iv_header);
        iv_header.setOnClickListener(this);
        // photoHandler is a field initializer, so it already exists when this runs during
        // onCreateView; root is passed as the popup's anchor.
        imgpop = new ImgPickerPopupwindow(getActivity(), root, photoHandler, null);
        tv_setting=(TextView) root.findViewById(R.id.tv_setting);
        Drawable drawable1 = getResources().getDrawable(R.mipmap.me_message);
        drawable1.setBounds(0, 0, 100, 100);
        tv_setting.setCompoundDrawables(null, drawable1, null, null);
        tv_collection=(TextView) root.findViewById(R.id.tv_collection);
        Drawable drawable2 = getResources().getDrawable(R.mipmap.my_collect);
        drawable2.setBounds(0, 0, 100, 100);
        tv_collection.setCompoundDrawables(null, drawable2, null, null);
        tv_near=(TextView) root.findViewById(R.id.tv_near);
        Drawable drawable3 = getResources().getDrawable(R.mipmap.my_shop);
        drawable3.setBounds(0, 0, 100, 100);
        tv_near.setCompoundDrawables(null, drawable3, null, null);
        tv_invoice=(TextView) root.findViewById(R.id.tv_invoice);
        Drawable drawable4 = getResources().getDrawable(R.mipmap.my_bill);
        drawable4.setBounds(0, 0, 100, 100);
        tv_invoice.setCompoundDrawables(null, drawable4, null, null);
        tv_message=(TextView) root.findViewById(R.id.tv_message);

        Drawable drawable5 = getResources().getDrawable(R.mipmap.my_news);
        drawable5.setBounds(0, 0, 100, 100);
        tv_message.setCompoundDrawables(null, drawable5, null, null);

        tv_youhuijuan=(TextView) root.findViewById(R.id.tv_youhuijuan);
        Drawable drawable6 = getResources().getDrawable(R.mipmap.my_youhuiquan);
        drawable6.setBounds(0, 0, 100, 100);
        tv_youhuijuan.setCompoundDrawables(null, drawable6, null, null);

        // Click wiring for the remaining targets; tv_his and iv_header were wired where they were
        // looked up.
        tv_recharge.setOnClickListener(this);
        tv_account.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        ll_near.setOnClickListener(this);
        ll_invoice.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        tv_wait_pay.setOnClickListener(this);
        tv_wait_send.setOnClickListener(this);
        tv_wait_get.setOnClickListener(this);
        tv_wait_assess.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_youhuijuan.setOnClickListener(this);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Two checks come before any navigation. Without a network only a toast shows, and without
        // a login a login alert shows; a screen opens only when both pass.
        if (!NetCheckUtils.isOpenNetwork(getActivity())) {
            ToastUtils.disPlayShort(getActivity(), "网络链接失败");
        } else {
            if (!SharePerfUtil.getIsLogin()) {
                showLoginAlert(getActivity(), "提示", "您尚未登录您的帐号，是否去登录？");
                return;
            }
            // Order-related screens use request code 123 so that onActivityResult refreshes the
            // counts. Recharge and collection use 0, which matches START_ALBUM_REQUESTCODE and
            // does nothing there beyond the super call.
            switch (v.getId()) {
                case R.id.tv_his:
                    startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
                    break;
                case R.id.tv_recharge:
                    startActivityForResult(new Intent(getActivity(), RechargeActivity.class), 0);
                    break;
                case R.id.iv_header:
                    imgpop.show();
                    break;
                case R.id.ll_order:
                    // The mark extra tells the entry point apart: "5" from the order row, and "1"
                    // to "4" from the pay, send, receive and assess icons.
                    startActivityForResult(new Intent(getActivity(),MyOrderActivity.class).putExtra("mark", "5"), 123);
                    break;
                case R.id.tv_wait_pay:
                    startActivityForResult(new Intent(getActivity(),MyOrderActivity.class).putExtra("mark", "1"), 123);
                    break;
                case R.id.tv_wait_send:
                    startActivityForResult(new Intent(getActivity(),MyOrderActivity.class).putExtra("mark", "2"), 123);
                    break;
                case R.id.tv_wait_get:
                    startActivityForResult(new Intent(getActivity(),MyOrderActivity.class).putExtra("mark", "3"), 123);
                    break;
                case R.id.tv_wait_assess:
                    startActivityForResult(new Intent(getActivity(),MyOrderActivity.class).putExtra("mark", "4"), 123);
                    break;
                case R.id.tv_back:
                    // The return screen shares request code 123, so its counts refresh on a
                    // RESULT_OK return as well.
                    startActivityForResult(new Intent(getActivity(),BackOrderActivity.class), 123);
                    break;
                case R.id.ll_collection:
                    startActivityForResult(new Intent(getActivity(), CollectActivity.class), 0);
                    break;
                case R.id.ll_setting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.ll_near:
                    startActivity(new Intent(getActivity(), MapActivity.class));
                    break;
                case R.id.ll_invoice:
                    startActivity(new Intent(getActivity(), BillActivity.class));
                    break;
                case R.id.ll_message:
                    startActivity(new Intent(getActivity(),MessageActivity.class));
                    break;
                case R.id.tv_youhuijuan:
                    startActivity(new Intent(getActivity(), CouponActivity.class));
                    break;

            }
        }
    }

    /**
     * 上传图片
     * @param base64
     */
    public void updataImg(String base64){
        // Sends the user id and the Base64 image, with reply tag 82. The loading dialog opened
        // here is closed by cancelLD in mHandler on both success and fail.
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("baseImage", base64);
        showLD("上传中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/App_One/UploadLogo", params, mHandler, 82);
    }

    //获取未读信息及未完成订单数量
    public void getOrderPrompt(){
        // Sends only the user id, with reply tag 99 and no loading dialog. It is called from
        // onCreateView and again after an order screen returns RESULT_OK with code 123.
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        postString("http://203.0.113.10:8176/App_Areas/Activity/OrderPrompt", params, mHandler, 99);
    }

    /**
     * 回调执行的handler
     */
    Handler photoHandler = new Handler() {
        // Created at field initialization with the no-argument Handler constructor, so it is bound
        // to the looper of the thread that constructs the fragment.
        @Override
        public void handleMessage(Message msg) {
            //判断是否有存储权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions only prompts; the code below keeps running without waiting
                // for the user's answer.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
            }
            // The target file is named by the current time in milliseconds, inside a temp folder
            // on external storage.
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/"
                    + System.currentTimeMillis() + ".jpg");
            // The temp folder is created on first use; after that the existence check skips
            // mkdirs.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Uri imageUri = Uri.fromFile(file);

            // Compression is limited to a max size of 50 * 1024 = 51,200 and a max pixel value of
            // 800, and is enabled on both pick paths.
            CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();

            // The crop is fixed at 1:1 so the avatar comes out square; since withOwnCrop is false,
            // the else branch is the one taken.
            CropOptions cropOptions = null;
            if (withOwnCrop) {
                cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
            } else {
                cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
            }

            super.handleMessage(msg);
            // arg1 1 captures from the camera and arg1 2 picks from the gallery, both cropped to
            // imageUri. Other values do nothing, though the file and options have already been
            // built.
            switch (msg.arg1) {
                case 1:// 拍摄
                    getTakePhoto().onEnableCompress(compressConfig, true)
                            .onPickFromCaptureWithCrop(imageUri, cropOptions);
                    break;
                case 2:// 相册
                    getTakePhoto().onEnableCompress(compressConfig, true)
                            .onPickFromGalleryWithCrop(imageUri, cropOptions);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on what first and then on the arg1 request tag. On success the loading dialog is
     * closed before the tag is handled, including for tag 99, which opened none.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    cancelLD();
                    switch (msg.arg1) {
                        case 99:
                            // Gson parses the reply string. Only status 1 stores the bean in MyApp
                            // and updates the icons; any other status changes nothing.
                            OrderPromptBean orderPromptBean = new Gson().fromJson(msg.obj.toString(), OrderPromptBean.class);
                            switch (orderPromptBean.getStatus()) {
                                case 1:
                                    MyApp.getInstance().setOrderPromptBean(orderPromptBean);
                                    // message1 to message5 map to pay, send, receive, assess and
                                    // return in that order. A value of zero restores the plain
                                    // icon and any other value picks the _point variant, so
                                    // message2 = 3 gives my_sending_point.
                                    if(orderPromptBean.getMessage1()==0){
                                        // The view is looked up again in root under the same id,
                                        // and the 80x80 bounds match those set in initView so the
                                        // icon size does not jump.
                                        tv_wait_pay=(TextView) root.findViewById(R.id.tv_wait_pay);
                                        Drawable drawable_wait_pay = getResources().getDrawable(R.mipmap.my_nopay);
                                        drawable_wait_pay.setBounds(0, 0, 80, 80);
                                        tv_wait_pay.setCompoundDrawables(null, drawable_wait_pay, null, null);
                                    }else{
                                        tv_wait_pay=(TextView) root.findViewById(R.id.tv_wait_pay);
                                        Drawable drawable_wait_pay = getResources().getDrawable(R.mipmap.my_nopay_point);
                                        drawable_wait_pay.setBounds(0, 0, 80, 80);
                                        tv_wait_pay.setCompoundDrawables(null, drawable_wait_pay, null, null);
                                    }
                                    if(orderPromptBean.getMessage2()==0){
                                        tv_wait_send=(TextView) root.findViewById(R.id.tv_wait_send);
                                        Drawable drawable_wait_send = getResources().getDrawable(R.mipmap.my_sending);
                                        drawable_wait_send.setBounds(0, 0, 80, 80);
                                        tv_wait_send.setCompoundDrawables(null, drawable_wait_send, null, null);
                                    }else{
                                        tv_wait_send=(TextView) root.findViewById(R.id.tv_wait_send);
                                        Drawable drawable_wait_send = getResources().getDrawable(R.mipmap.my_sending_point);
                                        drawable_wait_send.setBounds(0, 0, 80, 80);
                                        tv_wait_send.setCompoundDrawables(null, drawable_wait_send, null, null);
                                    }
                                    if(orderPromptBean.getMessage3()==0){
                                        tv_wait_get=(TextView) root.findViewById(R.id.tv_wait_get);
                                        Drawable drawable_wait_get = getResources().getDrawable(R.mipmap.my_receiving);
                                        drawable_wait_get.setBounds(0, 0, 80, 80);
                                        tv_wait_get.setCompoundDrawables(null, drawable_wait_get, null, null);
                                    }else{
                                        tv_wait_get=(TextView) root.findViewById(R.id.tv_wait_get);
                                        Drawable drawable_wait_get = getResources().getDrawable(R.mipmap.my_receiving_point);
                                        drawable_wait_get.setBounds(0, 0, 80, 80);
                                        tv_wait_get.setCompoundDrawables(null, drawable_wait_get, null, null);
                                    }
                                    if(orderPromptBean.getMessage4()==0){
                                        tv_wait_assess=(TextView) root.findViewById(R.id.tv_wait_assess);
                                        Drawable drawable_wait_assess = getResources().getDrawable(R.mipmap.my_evaluation);
                                        drawable_wait_assess.setBounds(0, 0, 80, 80);
                                        tv_wait_assess.setCompoundDrawables(null, drawable_wait_assess, null, null);
                                    }else{
                                        tv_wait_assess=(TextView) root.findViewById(R.id.tv_wait_assess);
                                        Drawable drawable_wait_assess = getResources().getDrawable(R.mipmap.my_evaluation_point);
                                        drawable_wait_assess.setBounds(0, 0, 80, 80);
                                        tv_wait_assess.setCompoundDrawables(null, drawable_wait_assess, null, null);
                                    }

                                    if(orderPromptBean.getMessage5()==0){
                                        tv_back=(TextView) root.findViewById(R.id.tv_back);
                                        Drawable drawable_back = getResources().getDrawable(R.mipmap.my_returns);
                                        drawable_back.setBounds(0, 0, 80, 80);
                                        tv_back.setCompoundDrawables(null, drawable_back, null, null);
                                    }else{
                                        tv_back=(TextView) root.findViewById(R.id.tv_back);
                                        Drawable drawable_back = getResources().getDrawable(R.mipmap.my_returns_point);
                                        drawable_back.setBounds(0, 0, 80, 80);
                                        tv_back.setCompoundDrawables(null, drawable_back, null, null);
                                    }
                                    break;
                            }
                            break;
                        case 82:
                            // The upload reply is logged raw, and its promptInfor is toasted
                            // whatever the status. Status 1 does nothing more, because showImg
                            // already set the header image before the upload.
                            BaseBean base = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(getActivity(), base.getPromptInfor());
                            switch (base.getStatus()) {
                                case 1:
                                    break;
                            }
                            break;
                    }
                    break;
                // A failure only closes the loading dialog; no message is shown.
                case Global.FAIL:
                    cancelLD();
                    break;
            }
        };
    };

    /**
     * 回调结果,从相册或者拍照，带自动剪切功能
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 切换到首页 */
        if (resultCode == 999) {
            AllActivity parent1 = (AllActivity) getActivity().getParent();
            // Result code 999 switches AllActivity's static tab host to the first tab, whatever
            // the request code. Since 999 is not RESULT_OK (-1), the switch below then does
            // nothing.
            AllActivity.mTabHost.setCurrentTab(0);
        }
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case START_ALBUM_REQUESTCODE:
                        break;
                    case CAMERA_WITH_DATA:
                        break;
                    case CROP_RESULT_CODE: {
                        // A crop result reads the image path from the "crop_image" extra, so data
                        // must be non-null here.
                        String path = data.getStringExtra("crop_image");
                        Bitmap photo = BitmapFactory.decodeFile(path);
                        iv_header.setImageBitmap(photo);
                        break;
                    }
                    case 123: {
                        // Refreshes the pending-order counts after an order or return screen comes
                        // back.
                        getOrderPrompt();
                    }
                        break;
                }
                // super is reached only under RESULT_OK, so canceled or other results are not
                // forwarded to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            default:
                break;
        }
    }

}
