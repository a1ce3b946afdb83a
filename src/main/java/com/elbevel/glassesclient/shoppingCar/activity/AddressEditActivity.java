/*
 * Shows the user's saved delivery addresses and lets them mark one (delFlag "1"), edit, delete or
 * add an address. onCreate builds the list and asks Global for the addresses, passing mHandler.
 * Each server reply comes back to mHandler as a message, which updates the shared list and redraws
 * the adapter. Row taps reach the activity through the adapter's OnItemBtnClickListener, which
 * stores selectedPosition before any request is sent. The mark and delete replies later apply
 * their change to the row at that position. Add and edit open AddAddressActivity for a result; on
 * RESULT_OK the list is reloaded, or, when type is "0", this screen closes with RESULT_OK.
 */
package com.elbevel.glassesclient.shoppingCar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.base.OnItemBtnClickListener;
import com.elbevel.glassesclient.shoppingCar.bean.AddressBean;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dialog.AlertDialogUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    private String Tag = "AddressEditActivity";
    private ImageView iv_back;
    private ListView listView;
    /**
     * Shared by the activity, the adapter and mHandler. initView starts it empty, and a non-empty
     * list reply (22) replaces it whole.
     */
    private List<AddressBean.EntityList> list;
    private AddressEditAdapter adapter;
    private TextView tv_add;
    /**
     * Taken from the "type" extra and left null when that extra is absent. Only "0" makes a
     * successful add or edit close this screen; any other value reloads the list.
     */
    private String type;
    /**
     * Index of the row whose button was last tapped, and -1 before any tap. Replies 23 and 24 use
     * it to find the row the server has just changed.
     */
    private int selectedPosition = -1;

    /**
     * msg.what Global.SUCCESS carries a JSON reply in msg.obj, and msg.arg1 picks how it is read:
     * 22 as the address list, 23 as the result of marking an address, 24 as a deletion. msg.what
     * Global.FAIL only closes the loading dialog.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    // The loading dialog is closed before the reply is parsed, so it closes
                    // whatever status comes back.
                    cancelLD();
                    switch (msg.arg1) {
                        case 22:
                            AddressBean bean = new Gson().fromJson(msg.obj.toString(), AddressBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            switch (bean.getStatus()) {
                                case 1:
                                    // A null or empty entity list leaves the current rows as they
                                    // are, so a reply with zero addresses does not clear the
                                    // screen.
                                    if (!(bean.getEntityList() == null || bean.getEntityList().size() <= 0)) {
                                        list = bean.getEntityList();
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();

                                    }
                                    break;
                                default:

                                    break;
                            }
                            break;
                        case 23:
                            BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            // The server's prompt is shown for every status. For marking and
                            // deleting, only status 2 changes local data, while the list reply at
                            // 70 uses status 1.
                            ToastUtils.disPlayShort(AddressEditActivity.this, baseBean.getPromptInfor());
                            switch (baseBean.getStatus()) {
                                case 2:

                                    // Keeps exactly one marked address on screen. Every flag is
                                    // reset to "0" and then the tapped row gets "1". Example: with
                                    // three rows and a tap on index 2, the flags become
                                    // "0","0","1".
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setDelFlag("0");
                                    }
                                    list.get(selectedPosition).setDelFlag("1");
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:

                                    break;
                            }
                            break;
                        case 24:
                            BaseBean delBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                            LogUtil.logWrite(Tag, msg.obj.toString());
                            ToastUtils.disPlayShort(AddressEditActivity.this, delBean.getPromptInfor());
                            switch (delBean.getStatus()) {
                                case 2:
                                    // The row is removed by the object found at selectedPosition,
                                    // which was set when its delete button was tapped.
                                    list.remove(list.get(selectedPosition));
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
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
                    // A failed request only closes the loading dialog. The list stays as it was
                    // and no message is shown.
                    cancelLD();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
            if ("1".equals(type)) {
                ((TextView) findViewById(R.id.tv_title)).setText("设置收货地址");
            } else {
                ((TextView) findViewById(R.id.tv_title)).setText("设置收货地址");
            }
        }
        // initView must run first because it creates the list and adapter that the reply to
        // getAddress writes into.
        initView();
        getAddress();
    }

    /**
     * Wires the header buttons and binds the adapter to the list object. Row buttons all report to
     * one listener, which tells the action apart by view id.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<AddressBean.EntityList>();
        CartGoodsBean title = new CartGoodsBean();
        title.setIscheck(true);
        adapter = new AddressEditAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.setOnItemBtnClickListener(new OnItemBtnClickListener() {

            @Override
            public void onItemBtnClick(View v, int postion) {
                // Recorded for every action, because the mark and delete replies arrive later and
                // have no other way to know the row.
                selectedPosition = postion;
                switch (v.getId()) {
                    case R.id.tv_edit:
                        // Passes the row's address entity as a Serializable extra with type
                        // "edit". The result comes back to onActivityResult with request code 0.
                        startActivityForResult(new Intent(AddressEditActivity.this, AddAddressActivity.class).putExtra("type", "edit").putExtra("address", (Serializable) list.get(postion)), 0);
                        break;
                    case R.id.tv_delete:
                        showDeleteAlert("提示", "您确定要删除", postion);
                        break;
                    case R.id.cb_check:
                        // Only asks the server to mark this address. The check marks on screen
                        // change after a status 2 reply, in case 23 of mHandler.
                        setAddress(list.get(postion).getId());
                        break;
                }
            }
        });
    }

    /**
     * Sends the user id from SharePerfUtil and the address id. The reply arrives on mHandler and
     * is read as case 23.
     */
    public void setAddress(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("id", id);
        showLD("加载中，请稍候……");
        Global.getInstance().setAddress(params, mHandler);
    }

    /**
     * Sends only the address id. Its reply is read as case 24 of mHandler.
     */
    public void delAddress(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        showLD("加载中，请稍候……");
        Global.getInstance().delAddress(params, mHandler);
    }

    /**
     * Requests the user's addresses with mark "1". The reply is read as case 22, which replaces
     * the list.
     */
    public void getAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharePerfUtil.getUserId());
        params.put("mark", "1");
        showLD("加载中，请稍候……");
        Global.getInstance().getAddress(params, mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // RESULT_OK is returned even when the user just goes back, so the caller sees
                // success.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_add:
                // Opens the add screen with type "add" and no address extra; it uses the same
                // request code as edit.
                startActivityForResult(new Intent(AddressEditActivity.this, AddAddressActivity.class).putExtra("type", "add"), 0);
                break;
        }
    }

    /**
     * Builds a custom dialog from alert_layout. position is captured so the confirm button deletes
     * the row that was tapped.
     */
    public void showDeleteAlert(String title, String content, final int position) {
        LinearLayout alertLayout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.alert_layout, null);
        TextView titleTv = (TextView) alertLayout.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView tv_content = (TextView) alertLayout.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView sureTv = (TextView) alertLayout.findViewById(R.id.alert_right_button);
        TextView calTv = (TextView) alertLayout.findViewById(R.id.alert_left_button);
        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete request is sent only on confirm, and the dialog closes at once
                // without waiting for the reply.
                delAddress(list.get(position).getId());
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
     * Draws each address row. getItem and convertView handling come from MyBaseAdapter. Button
     * taps are forwarded, with the row position, to the single listener set by
     * setOnItemBtnClickListener.
     */
    class AddressEditAdapter extends MyBaseAdapter {
        private OnItemBtnClickListener onItemBtnClickListener;

        public AddressEditAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_address_edit;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent,
                ViewHolder holder) {
            TextView tv_name_phone = holder.obtainView(convertView, R.id.tv_name_phone);
            TextView tv_address = holder.obtainView(convertView, R.id.tv_address);
            CheckBox cb_check = holder.obtainView(convertView, R.id.cb_check);
            TextView tv_edit = holder.obtainView(convertView, R.id.tv_edit);
            // setCompoundDrawables uses the bounds given, so both icons are drawn at 50 by 50
            // pixels whatever their own size.
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.address_compile);
            drawable.setBounds(0, 0, 50, 50);
            tv_edit.setCompoundDrawables(drawable, null, null, null);
            TextView tv_delete = holder.obtainView(convertView, R.id.tv_delete);
            Drawable drawable1 = getResources().getDrawable(
                    R.mipmap.address_del);
            drawable1.setBounds(0, 0, 50, 50);
            tv_delete.setCompoundDrawables(drawable1, null, null, null);
            AddressBean.EntityList item = (AddressBean.EntityList) getItem(position);
            tv_name_phone.setText(item.getUserName() + "   " + item.getContactPhone());
            tv_address.setText(item.getMapAddress() + "\n" + item.getAddressDetails());
            // The box is checked only when delFlag is "1".
            cb_check.setChecked("1".equals(item.getDelFlag()) ? true : false);
            // The marked row's box is disabled, so it cannot be unmarked by tapping. Only unmarked
            // rows can send a mark request.
            if (cb_check.isChecked()) {
                cb_check.setClickable(false);
                cb_check.setEnabled(false);
            } else {
                cb_check.setClickable(true);
                cb_check.setEnabled(true);
            }
            // All three listeners pass the tapped view and position. Nothing happens if no
            // listener has been set.
            cb_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, position);
                    }
                }
            });
            tv_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, position);
                    }
                }
            });
            tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemBtnClickListener != null) {
                        onItemBtnClickListener.onItemBtnClick(v, position);
                    }
                }
            });
            return convertView;
        }

        public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
            this.onItemBtnClickListener = onItemBtnClickListener;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add or edit screen counts. Any other result changes
        // nothing.
        if (resultCode == RESULT_OK) {
            // With type "0", a saved address ends the flow and hands RESULT_OK back to the caller.
            if ("0".equals(type)) {
                setResult(RESULT_OK);
                finish();
            } else {
                getAddress();
            }
        }
    }

    /**
     * The hardware back key acts like iv_back: it sets RESULT_OK, finishes and returns false.
     * Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
