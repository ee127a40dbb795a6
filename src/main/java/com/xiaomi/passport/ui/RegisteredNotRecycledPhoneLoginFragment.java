package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Login into the account a phone number being registered already belongs to; the account is filled in.
 */
public class RegisteredNotRecycledPhoneLoginFragment extends AccountLoginFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("extra_user_id") != null) {
            accountNameEdit.setText(args.getString("extra_user_id"));
            passwordEdit.requestFocus();
        }
    }
}
