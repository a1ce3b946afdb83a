/*
 * Binds a list of MapAddressBean items to rows of the address_item layout and puts each item's
 * title and text into two text views. Row views come through the holder and getItem it inherits
 * from MyBaseAdapter.
 */
package com.elbevel.glassesclient.shoppingCar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.shoppingCar.bean.MapAddressBean;

import java.util.List;

public class SearchAdapter extends MyBaseAdapter {

    public SearchAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.address_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        TextView item_title = holder.obtainView(convertView,R.id.item_title);
        TextView item_text = holder.obtainView(convertView,R.id.item_text);
        // The cast is unchecked, so the list passed to the constructor must hold only
        // MapAddressBean objects; any other element throws ClassCastException when its row is
        // drawn.
        MapAddressBean item = (MapAddressBean) getItem(position);
        item_title.setText(item.getTitle());
        item_text.setText(item.getText());
        return convertView;
    }

}
