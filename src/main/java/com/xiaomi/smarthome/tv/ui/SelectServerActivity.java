/*
 * Builds the country list from a string array and shows it four per row. The adapter is told
 * whether a server code is stored yet.
 */
package com.xiaomi.smarthome.tv.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.adpater.RecyclerCountryAdapter;
import com.xiaomi.smarthome.tv.ui.view.bean.CountryBean;

import java.util.ArrayList;

/**
 * The country/server choice: a grid of the countries in R.array.select_server_countries ("name|country
 * code|server code"). With no server stored yet this is the first choice of a non-mainland build.
 */
public class SelectServerActivity extends TVBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_server);
        ArrayList<CountryBean> countries = new ArrayList<>();
        for (String entry : getResources().getStringArray(R.array.select_server_countries)) {
            // The pipe is escaped because split takes a regex. Each entry needs at least three
            // fields, or the indexing below throws.
            String[] parts = entry.split("\\|");
            countries.add(new CountryBean(parts[0], parts[1], parts[2]));
        }
        // Reads the same preference file and key that TVBaseActivity checks before opening this
        // screen.
        boolean firstEnter = TextUtils.isEmpty(SharePrefsManager.getSettingString(this, "key_common_info", "server_code", ""));
        RecyclerView list = findViewById(R.id.country_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(new RecyclerCountryAdapter(this, countries, firstEnter));
    }
}
