/*
 * Creates one carousel ImageView that crops its image to fill and starts a Picasso load of the url
 * into it, returning the view before the image arrives.
 */
package com.elbevel.utils.view.cycleviewpager.lib;

import android.content.Context;
import android.widget.ImageView;

import it.sephiroth.android.library.picasso.Picasso;

/**
 * 生成轮播图的ImageView
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(url).into(imageView);
        return imageView;
    }
}
