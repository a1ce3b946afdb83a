/*
 * Shows the signed-in user's system messages in a list and opens a detail screen for the tapped
 * one. getMessage posts the stored user id to the server, and mHandler parses the JSON reply into
 * a MessageListBean. The handler flattens the reply's three parts into SystemMessageBean rows of
 * type 1, 2 and 3, which the adapter shows as a title and a date. The list field is shared by the
 * adapter, the click listener and the handler, so a row's position in the ListView is its index in
 * that list. When the detail screen comes back with RESULT_OK, the list is emptied and loaded
 * again.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.userCenter.bean.MessageListBean;
import com.elbevel.glassesclient.userCenter.bean.SystemMessageBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private MessageAdapter adapter;
    /**
     * Backing rows for the adapter. The adapter is built over this same reference and the handler
     * appends to it, so both always see the same data.
     */
    private List<SystemMessageBean> list;
    private String Tag="MessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        // Status bar tinting is applied only on KITKAT and later; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager=new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        // initView must run before getMessage so that list and adapter exist by the time mHandler
        // appends the reply.
        initView();
        getMessage();
    }

    private void initView() {
        listView= (ListView) findViewById(R.id.listView);
        list=new ArrayList<>();
        adapter=new MessageAdapter(MessageActivity.this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's type, which the detail screen switches on, and the whole row
                // bean, which it reads back with getSerializableExtra. The request code 0 is never
                // checked; onActivityResult only looks at the result code.
                startActivityForResult(new Intent(MessageActivity.this,MessageDetaildActivity.class).
                        putExtra("type",list.get(position).getType()).putExtra("msg",list.get(position)), 0);
            }
        });
    }

    /**
     * Row layout comes from itemLayoutRes, and getView binds each SystemMessageBean's info text as
     * the title and its addTime as the date.
     */
    class MessageAdapter extends MyBaseAdapter{

        public MessageAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_mymessage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
            TextView tv_title= holder.obtainView(convertView,R.id.tv_title);
            TextView tv_date= holder.obtainView(convertView,R.id.tv_date);
            // The cast holds because the handler adds only SystemMessageBean objects to the list.
            SystemMessageBean item= (SystemMessageBean) getItem(position);
            tv_title.setText(item.getInfo());
            tv_date.setText(item.getAddTime());

            return convertView;
        }
    }

    /**
     * Shows a loading dialog and posts the saved user id. Tag 35 is the value mHandler matches in
     * msg.arg1 to choose how to parse this reply.
     */
    public void getMessage(){
        Map<String,String>params=new HashMap<String ,String>();
        params.put("userId", SharePerfUtil.getUserId());
        showLD("加载中，请稍候……");
        postString("http://203.0.113.10:8176/App_Areas/Optist/GetMessage",params,mHandler,35);
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so it handles
     * messages on the main thread, where touching list and adapter is allowed.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Global.SUCCESS:
                    // The loading dialog is dismissed on every success message before the tag is
                    // checked, and again on FAIL, so neither path leaves it showing.
                    cancelLD();
                    switch (msg.arg1){
                        case 35:
                            MessageListBean bean=new Gson().fromJson(msg.obj.toString(),MessageListBean.class);
                            LogUtil.logWrite(Tag,msg.obj.toString());
                            // Only status 1 fills the list; any other status leaves the list
                            // unchanged and shows nothing.
                            switch (bean.getStatus()){
                                case 1:
                                    SystemMessageBean msgbean1;
                                    // entityList1 is a single object, so it gives at most one type
                                    // 1 row.
                                    if (bean.getEntityList1()!=null){
                                        msgbean1=new SystemMessageBean();
                                        msgbean1.setType(1);
                                        msgbean1.setAddTime(bean.getEntityList1().getAddTime());
                                        msgbean1.setDelFlag(bean.getEntityList1().getDelFlag());
                                        // delFlag 1, 2 or 3 picks the title text; any other value
                                        // leaves info unset, but the row is still added.
                                        switch (bean.getEntityList1().getDelFlag()){
                                            case 1:
                                                msgbean1.setInfo("您申请的修改问卷调查已受理");
                                                break;
                                            case 2:
                                                msgbean1.setInfo("您申请的修改问卷调查已通过");
                                                break;
                                            case 3:
                                                msgbean1.setInfo("您申请的修改问卷调查已被拒绝");
                                                break;
                                        }

                                        list.add(msgbean1);
                                    }
                                    if (bean.getEntityList2()!=null&&bean.getEntityList2().size()>0){
                                        for (int i=0;i<bean.getEntityList2().size();i++){

                                            // Each entry of entityList2 gives one type 2 row. Its
                                            // optistId is what the detail screen later sends back
                                            // when the user answers the request.
                                            msgbean1=new SystemMessageBean();
                                            MessageListBean.EntityList2 entityList2=bean.getEntityList2().get(i);
                                            msgbean1.setType(2);
                                            msgbean1.setOptistName(entityList2.getOptistName());
                                            msgbean1.setAddTime(entityList2.getAddTime());
                                            // The title is the optist name followed by a fixed
                                            // phrase; for a name "A" it reads "A" plus that
                                            // phrase.
                                            msgbean1.setInfo(entityList2.getOptistName()+"申请修改您的验光信息");
                                            msgbean1.setOptistId(entityList2.getOptistId());
                                            list.add(msgbean1);
                                        }
                                    }
                                    if (bean.getEntityList3()!=null&&bean.getEntityList3().size()>0){
                                        for (int i=0;i<bean.getEntityList3().size();i++){
                                                SystemMessageBean msgbean=new SystemMessageBean();
                                                MessageListBean.EntityList3 entityList3=bean.getEntityList3().get(i);
                                                msgbean.setType(3);
                                                msgbean.setAddTime(entityList3.getAddTime());
                                                msgbean.setReserveStatus(entityList3.getReserveStatus());
                                                msgbean.setOptistName(entityList3.getOptistName());
                                                // reserveStatus 1 or 2 sets the text; other values
                                                // leave info unset, but the row is still added.
                                                switch (entityList3.getReserveStatus()){
                                                    case 1:
                                                        msgbean.setInfo("您的验光预约已被受理");
                                                        break;
                                                    case 2:
                                                        msgbean.setInfo("您的验光预约已被拒绝");
                                                        break;
                                                }
                                                list.add(msgbean);
                                        }
                                    }

                                    // setList receives the same list reference the constructor
                                    // already holds, and notifyDataSetChanged redraws the rows.
                                    // Rows come in a fixed order: for one type 1 row, two type 2
                                    // rows and one type 3 row, the positions are 0, then 1 and 2,
                                    // then 3.
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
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



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK only after the server confirms the user's answer. The
        // list is cleared first because the reply appends rows, which would otherwise duplicate
        // the old ones. The notify call stops the ListView from reading positions that no longer
        // exist.
        if (resultCode==RESULT_OK){
            list.clear();
            adapter.notifyDataSetChanged();
            getMessage();
        }
    }
}
