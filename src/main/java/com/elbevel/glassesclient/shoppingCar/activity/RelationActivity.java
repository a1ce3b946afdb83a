/*
 * Pairs glasses frames with lenses before an order. onCreate expands the lenses from the
 * "jingList" extra into newjingList, one entry per unit, as the pool of free lenses. It turns the
 * non-"3" goods from "checkedList" into RelationBean rows in outjingList: one row per unit for
 * type "2" and one row per item otherwise. Tapping a type "2" row opens MypopDialog over the lens
 * pool. popHandler then attaches (arg1 1) or detaches (arg1 2) a lens, moving it between
 * newjingList and that row. Save passes outjingList to OrderDetailsActivity, and this screen
 * closes when that returns RESULT_OK.
 */
package com.elbevel.glassesclient.shoppingCar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.shoppingCar.bean.CartGoodsBean;
import com.elbevel.glassesclient.shoppingCar.bean.RelationBean;
import com.elbevel.glassesclient.shoppingCar.pop.MypopDialog;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ListView listView;
    private List list;
    private RelationAdapter adater;
    /**
     * Pool of lenses not attached to any row, one entry per unit with count 1. It shrinks when a
     * lens is attached and grows when one is detached.
     */
    private List<CartGoodsBean> newjingList;
    private TextView tv_save;
    private List<CartGoodsBean> checkedList;
    private List<CartGoodsBean> jingList;
    /**
     * Created in initView with popHandler and the newjingList reference. The handler hands it each
     * new state of the pool.
     */
    private MypopDialog lensPop;
    /**
     * Scratch fields reused by popHandler; they hold the last chosen lens and the row being
     * changed.
     */
    CartGoodsBean lens;
    RelationBean relationBean;
    // 关联眼镜列表
    private List<RelationBean> outjingList;
    /**
     * msg.what is read as an index into outjingList and msg.arg1 picks the action. For action 1,
     * msg.obj is the chosen lens and msg.arg2 its index in newjingList.
     */
    Handler popHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            switch (msg.arg1) {
                case 1:

                    // 刷新关联眼镜列表
                    relationBean = outjingList.get(type);
                    lens = (CartGoodsBean) msg.obj;
                    // The row has no lens yet, so the chosen lens is attached and taken out of the
                    // pool.
                    if (relationBean.getLens() == null) {
                        relationBean.setLens(lens);
                        outjingList.set(type, relationBean);
                        adater.setList(outjingList);
                        adater.notifyDataSetChanged();
                        //刷新列表
                        newjingList.remove(msg.arg2);
                        lensPop.setList(newjingList);
                    } else {
                        //原来的眼镜返回到列表里面
                        newjingList.add(relationBean.getLens());
                        //选中眼镜关联
                        relationBean.setLens(lens);
                        // The old lens was appended at the end, so arg2 still points at the chosen
                        // lens. Example: pool [A,B], row holds C, B chosen with arg2 1: after the
                        // add the pool is [A,B,C], and after the removal it is [A,C].
                        newjingList.remove(msg.arg2);
                        lensPop.setList(newjingList);
                        //刷新关联列表
                        adater.setList(outjingList);
                        adater.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    //删除关联
                    relationBean = outjingList.get(type);
                    // Detaching from a row with no lens only shows a message.
                    if (relationBean.getLens() == null) {
                        ToastUtils.disPlayShort(RelationActivity.this, "没有关联镜片！");
                    } else {
                        // The detached lens goes back to the end of the pool, and the row then
                        // shows no lens section.
                        newjingList.add(relationBean.getLens());
                        relationBean.setLens(null);
                        outjingList.set(type, relationBean);
                        adater.setList(outjingList);
                        adater.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(
                    R.color.mainColor);
        }
        if (getIntent().hasExtra("checkedList")) {
            checkedList = (List<CartGoodsBean>) getIntent().getSerializableExtra("checkedList");
        }
        // Created before the extra is read, so the pool is an empty list when no "jingList" extra
        // is given.
        newjingList = new ArrayList<>();
        if (getIntent().hasExtra("jingList")) {
            jingList = (List<CartGoodsBean>) getIntent().getSerializableExtra("jingList");
            // Splits each lens by its count. Example: a lens with goodCount 2 becomes two entries,
            // each with count 1 and the same ids, name, logo, price and type.
            for (int i = 0; i < jingList.size(); i++) {
                CartGoodsBean bean = jingList.get(i);
                for (int j = 0; j < bean.getGoodCount(); j++) {
                    CartGoodsBean lensbean = new CartGoodsBean();
                    lensbean.setGoodName(bean.getGoodName());
                    lensbean.setGoodCount(1);
                    lensbean.setGoodId(bean.getGoodId());
                    lensbean.setId(bean.getId());
                    lensbean.setGoodLogo(bean.getGoodLogo());
                    lensbean.setGoodNewPrice(bean.getGoodNewPrice());
                    lensbean.setGoodType(bean.getGoodType());
                    newjingList.add(lensbean);
                }
            }
        }
        outjingList = new ArrayList<RelationBean>();
        // Rows are built only when both lists are non-empty; otherwise outjingList stays empty and
        // the list shows no rows.
        if (checkedList.size() > 0 && jingList.size() > 0) {
            for (int i = 0; i < checkedList.size(); i++) {
                // 排除镜片
                if (!"3".equals(checkedList.get(i).getGoodType())) {
                    CartGoodsBean bean = checkedList.get(i);
                    // Type "2" frames are split one row per unit, each a copy with count 1, so
                    // each frame can take its own lens. Example: count 3 gives three rows. Other
                    // types get a single row holding the original bean with its count unchanged.
                    if ("2".equals(checkedList.get(i).getGoodType())) {
                        for (int j = 0; j < bean.getGoodCount(); j++) {
                            RelationBean relationBean = new RelationBean();
                            CartGoodsBean frameBean = new CartGoodsBean();
                            frameBean.setGoodName(bean.getGoodName());
                            frameBean.setGoodCount(1);
                            frameBean.setGoodId(bean.getGoodId());
                            frameBean.setId(bean.getId());
                            frameBean.setGoodLogo(bean.getGoodLogo());
                            frameBean.setGoodNewPrice(bean.getGoodNewPrice());
                            frameBean.setGoodType(bean.getGoodType());
                            relationBean.setFrame(frameBean);
                            outjingList.add(relationBean);
                        }
                    } else {
                        RelationBean relationBean = new RelationBean();
                        relationBean.setFrame(bean);
                        outjingList.add(relationBean);
                    }
                }

            }
        }
        // Must run after both lists are built, because the adapter and the pop take those list
        // references.
        initView();
    }

    private void initView() {
        lensPop = new MypopDialog(this, findViewById(R.id.ll_parent), popHandler, null, newjingList);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<Object>();
        adater = new RelationAdapter(this, outjingList);
        listView.setAdapter(adater);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type "2" rows open the lens picker, and the row position is passed to show.
                if ("2".equals(outjingList.get(position).getFrame().getGoodType())) {
                    lensPop.show(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // Request code 10 is the one onActivityResult checks. The rows, with their
                // attached lenses, go as a Serializable extra.
                startActivityForResult(new Intent(RelationActivity.this, OrderDetailsActivity.class)
                        .putExtra("relationList", (Serializable) outjingList), 10);
                break;
        }
    }

    class RelationAdapter extends MyBaseAdapter {

        public RelationAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_relation;
        }

        /**
         * Shows the frame image and name for each row, plus the lens section when a lens is
         * attached.
         */
        @Override
        public View getView(int poaistion, View convertView, ViewGroup parent, ViewHolder holder) {
            ImageView iv_frame = holder.obtainView(convertView, R.id.iv_frame);
            TextView tv_frame_title = holder.obtainView(convertView, R.id.tv_frame_title);
            TextView tv_lens_title = holder.obtainView(convertView, R.id.tv_lens_title);
            ImageView iv_open = holder.obtainView(convertView, R.id.iv_open);
            ImageView iv_lens = holder.obtainView(convertView, R.id.iv_lens);
            View ll_lens=holder.obtainView(convertView,R.id.ll_lens);
            RelationBean item = (RelationBean) getItem(poaistion);
            // Backslashes in the logo path become forward slashes before the path is appended to
            // the fixed server base. The same image is used for the placeholder and on error.
            Picasso.with(mContext).load("http://203.0.113.10:8176" + (item.getFrame().getGoodLogo()).replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_frame);
            tv_frame_title.setText(item.getFrame().getGoodName());
            // The open icon appears only on type "2" rows, the same rows that react to a tap.
            if (!"2".equals(item.getFrame().getGoodType())) {
                iv_open.setVisibility(View.GONE);
            } else {
                iv_open.setVisibility(View.VISIBLE);
            }
            // The lens section is hidden when the row has no lens, including after a detach.
            if(item.getLens()==null){
                ll_lens.setVisibility(View.GONE);
            }else{
                ll_lens.setVisibility(View.VISIBLE);
                tv_lens_title.setText(item.getLens().getGoodName());
                Picasso.with(mContext).load("http://203.0.113.10:8176" + (item.getLens().getGoodLogo()).replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_lens);

            }

            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        switch (requestCode) {
            case 10:
                // When the order screen returns RESULT_OK, this screen closes as well.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }
}
