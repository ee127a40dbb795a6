/*
 * Inflates the passport_account_unactivated layout and wires its finish button. Leaving this
 * notice then reports RESULT_CANCELED to whoever started the screen, through BaseFragment's
 * finishWithResult.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.passport.R;

/**
 * Tells that the account is not activated yet; the button closes the screen, cancelled.
 */
public class AccountUnactivatedFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passport_account_unactivated, container, false);
        // contentView is BaseFragment's field. Here it points at the layout's title view, as
        // LoginBaseFragment also does.
        contentView = root.findViewById(R.id.miui_privision_title);
        root.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(Activity.RESULT_CANCELED);
            }
        });
        return root;
    }
}
