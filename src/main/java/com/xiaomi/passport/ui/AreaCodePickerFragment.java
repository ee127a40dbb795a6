/*
 * Lists countries with their area codes alongside an alphabetical fast indexer. Tapping a row
 * returns that country's ISO code with RESULT_OK and finishes the host activity. setupViews
 * creates the adapter, then finds the list, then binds the two and the indexer, and that order is
 * required. Protected hooks let subclasses change the adapter, the list lookup, the per-row data
 * and the click handling.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.widget.AlphabetFastIndexer;

public class AreaCodePickerFragment extends BaseFragment {

    /**
     * Captured in onAttach so that the click listener can set the result and finish the activity.
     */
    protected Activity activity;
    protected View rootView;
    protected ListView listView;
    protected AreaCodePickerAdapter adapter;
    private AlphabetFastIndexer fastIndexer;
    protected String currentLetter;

    protected void setupViews(View parent, Bundle savedInstanceState) {
        createAdapter(parent, savedInstanceState);

        initListView(parent);
        setupIndexer(parent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // PhoneNumUtil is initialised before the adapter is created in setupViews.
        PhoneNumUtil.init(getActivity());
        rootView = inflater.inflate(R.layout.passport_area_code_picker_fragment, container, false);
        contentView = rootView.findViewById(R.id.miui_privision_title);
        // The fragment arguments, not the saved instance state, are what createAdapter receives as
        // its Bundle.
        setupViews(rootView, getArguments());
        return rootView;
    }

    protected void initListView(View parent) {
        listView = (ListView) parent.findViewById(R.id.list);
    }

    protected PhoneNumUtil.CountryPhoneNumData getCountryData(int position) {
        return adapter.getItemData(position);
    }

    protected void createAdapter(View parent, Bundle savedInstanceState) {
        adapter = new AreaCodePickerAdapter(getActivity(), savedInstanceState);
    }

    /**
     * Requires listView and adapter to be assigned already, which is why setupViews calls it last.
     */
    protected void setupIndexer(View parent) {
        // List
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());

        // Indexer
        fastIndexer = (AlphabetFastIndexer) parent.findViewById(R.id.fast_indexer);
        fastIndexer.attachToList(listView);
        fastIndexer.setVisibility(View.VISIBLE);
        listView.setOnScrollListener(fastIndexer.wrapScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Looks up the letter of the row after the first visible one; for example, when
                // row 0 is at the top, row 1's letter is used. The indexer is updated only when
                // that letter is non-null and differs from the cached currentLetter.
                String listLetter = adapter.getLetter(firstVisibleItem + 1);
                if (listLetter != null) {
                    if (!TextUtils.equals(listLetter, currentLetter)) {
                        fastIndexer.setCurrentLetter(listLetter);
                        currentLetter = listLetter;
                    }
                }
            }
        }));
    }

    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is passed straight to getItemData to find that row's
                // country.
                PhoneNumUtil.CountryPhoneNumData data = getCountryData(position);
                Intent result = new Intent();
                result.putExtra("country_iso", data.countryISO);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        };
    }
}
