/*
 * A full-screen popup that lists CartGoodsBean items and reports the user's choice to a Handler
 * supplied by the caller. The constructor inflates popwindow_list, wires the list, the
 * tv_no_relation text and the background view, then sets the content view and size. show(type)
 * stores a type and centres the popup over parentView's window. Every reply Message carries that
 * type in what: arg1 is 1 with the position and item for a list pick, or 2 for the tv_no_relation
 * tap. Each of these paths, and a tap on the background, ends in dismiss().
 */
package com.elbevel.glassesclient.shoppingCar.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MypopDialog extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View root;
    private View parentView;// 触发popupwindow的view（及点击了哪个view后弹出popupwindow）

    private ListView lv_list;
    private TextView tv_no_relation;
    MyListAdapter adapter;
    private View ll_parent;
    private Handler myHandler;
    /**
     * Set only by show() and copied into msg.what on every reply, so show must run before any
     * click for the caller to tell the popups apart.
     */
    private int type;
    private List<CartGoodsBean> list;

    public MypopDialog(Context context, View parentView, final Handler handler, AttributeSet attributeSet, List list) {
        super(context, attributeSet);
        this.context = context;
        this.parentView = parentView;
        this.myHandler = handler;
        this.context = context;
        this.parentView = parentView;
        // 设置可触摸，点击外部可关闭
        setTouchable(true);
        setOutsideTouchable(true);
        // Activity填充
        root = LayoutInflater.from(context).inflate(
                R.layout.popwindow_list,null);
        // The list is stored and handed to setUpViews before setContentView, because setUpViews
        // builds the adapter from it and looks its views up in root.
        this.list=list;
        setUpViews(list);

        setContentView(root);
        // Both sides are MATCH_PARENT, so the popup covers the whole window and ll_parent acts as
        // a tap-to-close backdrop.
        initLayout();

        ColorDrawable dw = new ColorDrawable(0x7dc0c0c0);
        // 设置SelectPicPopupWindow弹出窗体的背景
        setBackgroundDrawable(dw);

        setClippingEnabled(true);

    }
    /**
     * Replaces the adapter's data and redraws the rows; it relies on setUpViews having created the
     * adapter in the constructor.
     */
    public void setList(List<CartGoodsBean> list) {
        this.list = list;
        if(list==null){
            list =new ArrayList<>();
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    private void initLayout() {
        int width= ViewGroup.LayoutParams.MATCH_PARENT;
        int height= ViewGroup.LayoutParams.MATCH_PARENT;
        this.setHeight(height);
        this.setWidth(width);
    }

    /**
     * Centres the popup with zero offsets over the window holding parentView; type must be set
     * here first, since the click handlers read it.
     */
    public void show(int type) {
        this.type=type;
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    private void setUpViews(final List<CartGoodsBean> list) {

        ll_parent=root.findViewById(R.id.ll_parent);
        tv_no_relation=(TextView)root.findViewById(R.id.tv_no_relation);
        tv_no_relation.setOnClickListener(this);
        lv_list=(ListView) root.findViewById(R.id.lv_list);

        adapter=new MyListAdapter(context,list);
        lv_list.setAdapter(adapter);
        // A list pick sends a Message with arg1 1, arg2 the row position, what the current type
        // and obj the CartGoodsBean at that row. For example, tapping row 2 after show(3) yields
        // what 3, arg1 1, arg2 2. Sending is skipped when no handler was given, but the popup
        // still closes.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(myHandler!=null){
                    Message msg=myHandler.obtainMessage();
                    msg.arg1=1;
                    msg.arg2=position;
                    msg.what=type;
                    msg.obj=adapter.getItem(position);
                    myHandler.sendMessage(msg);
                }
                dismiss();
            }
        });
        // ll_parent is the root backdrop, so a tap anywhere outside the list rows closes the
        // popup.
        ll_parent.setOnClickListener(this);

    }

    /***
     * 点击当前界面消失
     */
    @Override
    public void onClick(View v) {
        // tv_no_relation replies with arg1 2 and the current type, but no position or item, which
        // separates it from a list pick (arg1 1). ll_parent and any other view only dismiss.
        switch (v.getId()) {
            case R.id.ll_parent:
                dismiss();
                break;
            case R.id.tv_no_relation:
                Message msg=myHandler.obtainMessage();
                msg.arg1=2;
                msg.what=type;
                myHandler.sendMessage(msg);
                dismiss();
                break;
            default:
                dismiss();
        }
    }
    public class MyListAdapter<T> extends MyBaseAdapter {

        public MyListAdapter(Context context, List list) {
            super(context, list);
        }
        @Override
        public int itemLayoutRes() {
            return R.layout.popwindow_list_item;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent, MyBaseAdapter.ViewHolder holder) {
            TextView tv_title = holder.obtainView(convertView, R.id.tv_title);
            ImageView iv_lens = holder.obtainView(convertView, R.id.iv_lens);
            CartGoodsBean item = (CartGoodsBean) getItem(position);
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getGoodLogo().replace("\\", "/"))
                    .placeholder(R.mipmap.img_goods)
                    .error(R.mipmap.img_goods)
                    .into(iv_lens);
            tv_title.setText(item.getGoodName());
            return convertView;
        }
    }
}
