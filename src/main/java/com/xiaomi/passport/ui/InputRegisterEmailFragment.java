/*
 * Has no screen of its own. On creation it builds the registration address under
 * XMPassport.URLs.BASE_URL with type=email and the current locale, hands it to the app that
 * handles ACTION_VIEW, and finishes the host activity at once.
 */
package com.xiaomi.passport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.utils.SysHelper;

import java.util.Locale;

/**
 * E-mail registration: the sign-in service takes it on its web page, opened in the browser.
 */
public class InputRegisterEmailFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is taken from the default locale at creation time, so the web page follows
        // the device language.
        Uri uri = Uri.parse(XMPassport.URLs.BASE_URL + "/register").buildUpon()
                .appendQueryParameter("type", "email")
                .appendQueryParameter("_locale", SysHelper.getLocaleString(Locale.getDefault()))
                .build();
        // NEW_TASK keeps the web page out of the passport activity's task, which finishes right
        // after this call.
        startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Finishing inside onCreate means this fragment never shows content. Going back from the
        // browser does not return here.
        getActivity().finish();
    }
}
