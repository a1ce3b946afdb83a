package com.elbevel.glassesclient.customerService.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.customerService.bean.CustomerMsg;
import com.elbevel.utils.view.CircleView;

import java.util.List;

/**
 * Items in the list must be CustomerMsg, or the cast in getView fails.
 */
public class CustomerMessageAdapter extends MyBaseAdapter {

    public CustomerMessageAdapter(Context context, List list) {
        super(context, list);
    }



    @Override
    public int itemLayoutRes() {
        return R.layout.item_message_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        ImageView imgHeader = holder.obtainView(convertView, R.id.img_header);
        TextView tv_nick = holder.obtainView(convertView, R.id.tv_nick);
        TextView tvTime = holder.obtainView(convertView, R.id.tv_time);
        CircleView ccv_num=holder.obtainView(convertView, R.id.ccv_num);
        CustomerMsg item= (CustomerMsg) getItem(position);
        // The badge is set both ways because rows are recycled. A zero count hides it. Any other
        // count shows that number.
        if(item.getNum()==0){
            ccv_num.setVisibility(View.GONE);
        }else {
            ccv_num.setVisibility(View.VISIBLE);
            ccv_num.setNotifiText(item.getNum());
        }
        tv_nick.setText(item.getUserName());

        return convertView;
    }
}
