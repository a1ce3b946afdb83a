/*
 * Fills `item_comment` rows for a list of `GoodsDetailsBean.EntityList2` reviews through the
 * holder that `MyBaseAdapter` passes in. Each row shows the star rating, the reviewer's masked
 * phone number, the date, the text and up to four photos.
 */
package com.elbevel.glassesclient.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.home.bean.GoodsDetailsBean;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter {


    public CommentAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_comment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        // The views come from the holder for this row, which may be a reused row left over from an
        // earlier position.
        RatingBar ratingbar = holder.obtainView(convertView, R.id.ratingbar);
        TextView tv_phone = holder.obtainView(convertView, R.id.tv_phone);
        TextView tv_date = holder.obtainView(convertView, R.id.tv_date);
        TextView tv_info = holder.obtainView(convertView, R.id.tv_info);
        ImageView iv_1 = holder.obtainView(convertView, R.id.iv_1);
        ImageView iv_2 = holder.obtainView(convertView, R.id.iv_2);
        ImageView iv_3 = holder.obtainView(convertView, R.id.iv_3);
        ImageView iv_4 = holder.obtainView(convertView, R.id.iv_4);


        GoodsDetailsBean.EntityList2 item = (GoodsDetailsBean.EntityList2) getItem(position);
        ratingbar.setProgress(item.getStarNum());
        // Masks the middle four digits of any run of eleven digits: "13812345678" becomes
        // "138****5678". A number with no such run is shown unchanged.
        tv_phone.setText(item.getUserPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        tv_date.setText(item.getAddTime());
        tv_info.setText(item.getEvaluateContent());

        // Each photo slot is hidden when its path is empty. Otherwise it is shown again (the row
        // may be reused) and backslashes become slashes before the path is appended to the host.
        if (TextUtils.isEmpty(item.getPhotoOne())) {
            iv_1.setVisibility(View.GONE);
        } else {
            iv_1.setVisibility(View.VISIBLE);
            // Each photo slot uses the `img_goods` image while the photo loads and if it fails.
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getPhotoOne().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_1);
        }

        if (TextUtils.isEmpty(item.getPhotoTwo())) {
            iv_2.setVisibility(View.GONE);
        } else {
            iv_2.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getPhotoTwo().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_2);
        }

        if (TextUtils.isEmpty(item.getPhotoThree())) {
            iv_3.setVisibility(View.GONE);
        } else {
            iv_3.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getPhotoThree().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_3);
        }

        if (TextUtils.isEmpty(item.getPhotoFour())) {
            iv_4.setVisibility(View.GONE);
        } else {
            iv_4.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load("http://203.0.113.10:8176" + item.getPhotoFour().replace("\\", "/")).placeholder(R.mipmap.img_goods).error(R.mipmap.img_goods).into(iv_4);
        }


        return convertView;
    }
}
