/*
 * Shows a registration-success notice that contains the account name. Its finish button logs in
 * with the account and password taken from the fragment arguments, then closes the host activity.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.SysHelper;

public class AccountRegSuccessFragment extends BaseFragment {
    private String androidPackageName;
    private String account;
    private int regType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.passport_account_register_success, container,
                false);
        contentView = root.findViewById(R.id.miui_privision_title);

        // The arguments are assumed to be non-null here; this fragment has no fallback.
        Bundle bundle = getArguments();
        TextView tv = (TextView) root.findViewById(R.id.tv_notice);

        regType = bundle.getInt("regtype");
        account = bundle.getString("account");
        androidPackageName = bundle.getString("androidPackageName");

        // Type 2 and type 1 select different summary strings. Any other value leaves the layout's
        // default notice text unchanged.
        if (regType == 2) {
            String str = getString(R.string.passport_reg_success_summary, account);
            tv.setText(str);
        } else if (regType == 1) { // email register
            String str = getString(R.string.passport_email_reg_success_summary, account);
            tv.setText(str);
        }

        Button finishButton = (Button) root.findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are read again at click time, and the password is taken only here;
                // it is never kept in a field.
                Bundle bundle = getArguments();
                AccountHelper.loginAfterRegister(getActivity(), bundle.getString("account"),
                        bundle.getString("password"), androidPackageName);
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        SysHelper.displaySoftInputIfNeed(getActivity(), getView(), false);
    }
}
