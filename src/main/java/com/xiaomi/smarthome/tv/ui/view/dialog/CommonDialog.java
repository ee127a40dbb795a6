/*
 * A DialogFragment that stores its type in its arguments, so the type survives recreation; getType
 * reads it back to choose the title, text and OK action. OK always dismisses first. It then runs
 * the set listener if there is one; otherwise, for types 2 and 4, it clears the stored consent and
 * closes the activities, and type 4 also starts sign-out. Cancel only dismisses.
 */
package com.xiaomi.smarthome.tv.ui.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.xiaomi.smarthome.core.login.callback.BaseLogoutCallback;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.login.LoginApi;
import com.xiaomi.smarthome.tv.ui.TVBaseActivity;

/**
 * A confirm dialog. Type 2 withdraws the privacy consent and closes the app, so the next start
 * asks again; type 3 confirms a change of country (the caller's listener does the change); type 4
 * withdraws the consent, signs out and closes the app. A set click listener replaces the type's
 * own action.
 */
public class CommonDialog extends DialogFragment {
    private static final String KEY_TYPE = "type";
    /**
     * Held in a field, not in the arguments, so a fragment recreated by the system has no listener
     * and falls back to its type's own action.
     */
    private CommonDialogClickListener mClickListener;

    public interface CommonDialogClickListener {
        void onClick();
    }

    public static CommonDialog newInstance(int type) {
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setClickListener(CommonDialogClickListener listener) {
        mClickListener = listener;
    }

    public int getType() {
        // Returns 0 when no arguments were set, that is, when the dialog was not made through
        // newInstance.
        return getArguments() == null ? 0 : getArguments().getInt(KEY_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        int type = getType();
        if (type == 2) {
            title.setText(R.string.privacy_content_10);
            content.setText(R.string.common_dialog_content_2);
        } else if (type == 4) {
            title.setText(R.string.privacy_content_11);
            content.setText(R.string.common_dialog_content_4);
        } else {
            title.setText(R.string.common_dialog_title_3);
            content.setText(R.string.common_dialog_content_3);
        }
        Button ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(v -> {
            // Dismissed before the action runs, so the dialog is gone even when the action closes
            // all activities.
            dismissAllowingStateLoss();
            if (mClickListener != null) {
                mClickListener.onClick();
            } else if (type == 2 || type == 4) {
                withdrawConsent(getActivity(), type == 4);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        // OK takes focus first, so a single Enter confirms.
        ok.requestFocus();
        return view;
    }

    private static void withdrawConsent(Activity activity, boolean logout) {
        // getActivity returns null once the fragment is detached, and then nothing is cleared or
        // closed.
        if (activity == null) {
            return;
        }
        // Both the consent flag and the agree time are reset to 0 in the key_common_info settings.
        SharePrefsManager.setSettingInt(activity, "key_common_info", "privacy_login3", 0);
        SharePrefsManager.setSettingLong(activity, "key_common_info", "privacy_agree_time", 0);
        if (logout) {
            // Sign-out is started but not awaited: both callbacks are empty, and the activities
            // close on the next step whatever the result.
            LoginApi.getInstance().startLogout(new BaseLogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                }

                @Override
                public void onLogoutFail(int errorCode, String msg) {
                }
            });
        }
        TVBaseActivity.popAllActivity(null);
    }
}
