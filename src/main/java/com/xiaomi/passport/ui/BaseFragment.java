/*
 * Base fragment for the passport screens. It reads a skip-login flag from its arguments and pads
 * the root view below the status bar when the hosting BaseActivity asks for it. It also sets up a
 * shared header view, with a back button and a title, once a subclass has assigned contentView.
 * While resumed, it is the host's back listener and reports page start and end to
 * AccountStatInterface. finishWithResult reports a result to the account authenticator response
 * and then closes the activity.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.utils.SystemBarTintManager;

public class BaseFragment extends Fragment implements OnBackListener {
    private Button backButton;
    protected View contentView;
    protected boolean showSkipLogin;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the key or the whole arguments bundle is absent, showSkipLogin stays false.
            this.showSkipLogin = args.getBoolean("extra_show_skip_login", false);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.isFitsSystemWindowsEnabled()) {
                applyStatusBarPadding(activity, view);
            }
        }
        // Header setup runs only if a subclass assigned contentView before calling
        // super.onViewCreated; otherwise this block is skipped entirely.
        if (this.contentView != null) {
            // 0 is View.VISIBLE, so the header view is shown only when the skip-login flag was
            // passed in.
            this.contentView.setVisibility(this.showSkipLogin ? 0 : View.GONE);
            this.backButton = (Button) this.contentView.findViewById(R.id.back);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Goes through the activity's normal back handling rather than finishing the
                    // activity directly.
                    BaseFragment.this.getActivity().onBackPressed();
                }
            });
            TextView actionBarTitleView = (TextView) this.contentView.findViewById(R.id.action_bar_title);
            // The title is switched only for the registration intent action; any other action
            // keeps the layout's default title.
            if (TextUtils.equals(getActivity().getIntent().getAction(), "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG")) {
                actionBarTitleView.setText(R.string.passport_title_reg);
            }
        }
    }

    // Shifts the view down by the status bar height on translucent-bar capable devices.
    public static void applyStatusBarPadding(Activity activity, View view) {
        // Translucent status bars start at API 19, so on older releases the view is left
        // untouched.
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager.SystemBarConfig systemBarConfig = new SystemBarTintManager(activity).getConfig();
            int paddingLeft = view.getPaddingLeft();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            // The inset is added to the existing top padding rather than replacing it, e.g. a top
            // padding of 16 plus an inset of 72 gives 88. The other three sides keep their values.
            view.setPadding(paddingLeft, paddingTop + systemBarConfig.getPixelInsetTop(true), paddingRight, paddingBottom);
        }
    }

    public void onResume() {
        super.onResume();
        // Registered on every resume, so this fragment is the host's back listener while it is in
        // the foreground.
        if (getActivity() instanceof OnBackNotifier) {
            ((OnBackNotifier) getActivity()).setBackListener(this);
        }
        AccountStatInterface.getInstance().onPageStart(getActivity(), getClass().getSimpleName());
    }

    public void onPause() {
        // The listener is cleared only if it is still this fragment, so a fragment that registered
        // afterwards is not unset.
        if ((getActivity() instanceof OnBackNotifier) && equals(((OnBackNotifier) getActivity()).getBackListener())) {
            ((OnBackNotifier) getActivity()).setBackListener(null);
        }
        AccountStatInterface.getInstance().onPageEnd();
        super.onPause();
    }

    @Override
    public boolean handleBackPressed() {
        // By default the back press is not consumed; subclasses override this to intercept it.
        return false;
    }

    public void finishWithResult(int result) {
        // The result is first passed to any authenticator response carried in the launching
        // intent's extra. It is then set as the activity result, and the activity is finished.
        AuthenticatorUtil.deliverResult(getActivity().getIntent().getParcelableExtra("accountAuthenticatorResponse"), result, AccountHelper.buildAuthResult(result, null, null));
        getActivity().setResult(result);
        getActivity().finish();
    }
}
