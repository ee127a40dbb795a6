/*
 * Shows an existing account's name, id and avatar for a phone being registered, and offers two
 * ways forward. The user can log in with that account through the login action, or continue
 * registering by setting a password. buildArguments writes the ids, ticket token, phone, uplink
 * flag and register type into the arguments, and onCreate reads them back. Both paths forward the
 * full arguments, and pressing back asks for confirmation before restarting the login flow.
 */
package com.xiaomi.passport.ui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;

public class AccountRecycleFragment extends BaseFragment {

    private static final String tag = AccountRecycleFragment.class.getSimpleName();

    private String userId;
    private String username;
    private String ticketToken;
    private String phone;
    private boolean isUplinkReg;

    private ImageView avatarView;
    private TextView userNameView;
    private TextView userIdView;

    private Button confirmAccountButton;
    private Button regAccountButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the string fields stay null and isUplinkReg stays false.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("extra_user_id");
            username = args.getString("extra_username");
            ticketToken = args.getString("extra_ticket_token");
            phone = args.getString("extra_phone");
            isUplinkReg = args.getBoolean("extra_is_uplink_reg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passport_account_recycle,
                container, false);
        contentView = root.findViewById(R.id.miui_privision_title);

        avatarView = (ImageView) root.findViewById(R.id.avatar);
        userNameView = (TextView) root.findViewById(R.id.user_name);
        userIdView = (TextView) root.findViewById(R.id.user_id);
        confirmAccountButton = (Button) root.findViewById(R.id.btn_confirm_account);
        regAccountButton = (Button) root.findViewById(R.id.btn_reg_account);

        userNameView.setText(username);
        userIdView.setText(userId);
        // The avatar is fetched by user id on the main thread while the view is being built.
        avatarView.setImageBitmap(SysHelper.getAvatarBitmap(getActivity(), userId));

        confirmAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatHelper.statCountEvent("recycled_page_click_login_btn", isUplinkReg);
                Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                intent.setPackage(getActivity().getPackageName());
                // Extras are merged in order: the host activity's intent first, then the fragment
                // arguments, which overwrite matching keys, then the extra flag. The result is
                // delivered to the activity, not to this fragment.
                intent.putExtras(getActivity().getIntent());
                intent.putExtras(getArguments());
                intent.putExtra("registered_but_not_recycled_phone", true);
                getActivity().startActivityForResult(intent, 256);

            }
        });

        regAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportStatHelper.statCountEvent("recycled_page_click_reg_btn", isUplinkReg);
                // The password fragment receives the phone, ticket token and uplink flag, plus all
                // current arguments. It replaces this fragment inside the container whose id is
                // this view's parent.
                Fragment regFragment = InputRegisterPasswordFragment.newInstance(phone,
                        ticketToken, isUplinkReg, getArguments());
                SysHelper.replaceFragment(getActivity(), regFragment, false,
                        ((ViewGroup) getView().getParent()).getId());
            }
        });

        return root;
    }

    public static AccountRecycleFragment newInstance(String userId, String username,
            String ticketToken, String phone, boolean isUplinkReg) {
        AccountRecycleFragment fragment = new AccountRecycleFragment();
        // Passing null as the old arguments means the bundle holds only the keys written by
        // buildArguments.
        Bundle args = buildArguments(userId, username, ticketToken, phone, isUplinkReg, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The old arguments are copied first, and the keys below then overwrite any that share a name.
     * The register type is stored as the ordinal of POSSIBLY_RECYCLED_PHONE, so readers must map
     * it back through RegisterType's order, and reordering that enum changes the stored value.
     */
    public static Bundle buildArguments(String userId, String username,
            String ticketToken, String phone, boolean isUplinkReg, Bundle oldArguments) {
        Bundle args = new Bundle();
        if (oldArguments != null) {
            args.putAll(oldArguments);
        }
        args.putString("extra_user_id", userId);
        args.putString("extra_username", username);
        args.putString("extra_ticket_token", ticketToken);
        args.putString("extra_phone", phone);
        args.putBoolean("extra_is_uplink_reg", isUplinkReg);
        args.putInt("register_type_index",
                RegisterType.POSSIBLY_RECYCLED_PHONE.ordinal());
        return args;
    }

    @Override
    public boolean handleBackPressed() {
        // Always consumes the back press. Confirming the dialog starts the login action, built
        // from the current intent, and finishes this activity; dismissing it leaves the screen in
        // place.
        SysHelper.showConfirmDialog(getActivity(), getString(R.string.passport_restart_register_prompt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = SysHelper.buildIntent(getActivity(), getActivity().getIntent(), "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
        return true;
    }
}
