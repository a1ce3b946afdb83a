/*
 * Lists the names from the cities string array and finishes with RESULT_OK and the tapped name in
 * the "city" extra. The back icon finishes without calling setResult, so the caller gets the
 * default cancelled result and no extra.
 */
package com.elbevel.glassesclient;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

/**
 * 选择城市：列出城市，选中的城市以extra "city"返回
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener {

    private String[] cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // The translucent, tinted status bar needs API 19 or later. On older versions the bar is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.mainColor);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Kept in a field so the item listener can map a tapped position back to the name. The
        // adapter shows the array in order, so position 2 returns cities[2].
        cities = getResources().getStringArray(R.array.cities);
        ListView lv_city = (ListView) findViewById(R.id.lv_city);
        lv_city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("city", cities[position]));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
