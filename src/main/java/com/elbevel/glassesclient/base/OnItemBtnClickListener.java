/*
 * Lets a list adapter report which button was tapped and in which row position.
 */
package com.elbevel.glassesclient.base;

import android.view.View;

/**
 * 列表项中按钮的点击回调
 */
public interface OnItemBtnClickListener {
	void onItemBtnClick(View v, int position);
}
