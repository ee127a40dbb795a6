/*
 * Shows a grid of country buttons, highlights the saved country, and applies the one the user
 * clicks. The constructor finds the saved country's index, and onBindViewHolder uses that index to
 * give that row focus, the selected state and the accent colour. On first entry a click stores the
 * server and country codes, sets the default server and opens MainActivity. Otherwise, clicking a
 * different country opens a confirmation dialog. Confirming stores the codes, logs out, and
 * restarts the process whether the logout succeeds or fails.
 */
package com.xiaomi.smarthome.tv.adpater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.login.callback.BaseLogoutCallback;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.login.LoginApi;
import com.xiaomi.smarthome.tv.ui.MainActivity;
import com.xiaomi.smarthome.tv.ui.SelectServerActivity;
import com.xiaomi.smarthome.tv.ui.view.bean.CountryBean;
import com.xiaomi.smarthome.tv.ui.view.dialog.CommonDialog;

import java.util.ArrayList;

public class RecyclerCountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerCountryAdapter";
    private Context mContext;
    private ArrayList<CountryBean> mDatas = new ArrayList<>();
    /**
     * Index in mDatas of the saved country. It stays -1 on first entry or when no code matches, so
     * no row starts highlighted.
     */
    private int foucusPos = -1;
    private boolean mIsFirstEnter = false;

    public RecyclerCountryAdapter(Context context, ArrayList<CountryBean> datas, boolean isFirstEnter) {
        mContext = context;
        mDatas = datas;
        this.mIsFirstEnter = isFirstEnter;
        if (!mIsFirstEnter) {
            // The value falls back to "CN" when nothing is saved. For example, if the saved code
            // is "CN" and the third bean's code is "CN", the loop sets foucusPos to 2.
            String country = SharePrefsManager.getSettingString(context, "key_common_info", "country_code", "CN");
            for (CountryBean countryBean : mDatas) {
                if (TextUtils.equals(country, countryBean.getCountyCode())) {
                    // The break keeps the first matching bean when several share a code.
                    foucusPos = mDatas.indexOf(countryBean);
                    break;
                }
            }
        }
    }

    public static class CountryGridHolder extends RecyclerView.ViewHolder {
        Button name;

        public CountryGridHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    /**
     * Lets the host find which row to focus or scroll to; -1 means no row.
     */
    public int getFoucusPos() {
        return foucusPos;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The holder is marked not reusable, so a view bound with one country's focus state and
        // listeners is never handed to another position.
        holder.setIsRecyclable(false);
        CountryGridHolder countryGridHolder = (CountryGridHolder) holder;
        CountryBean countryBean = mDatas.get(position);
        Log.d(TAG, "onBindViewHolder: " + position + "   " + countryBean.getName() + "  " + foucusPos);
        countryGridHolder.name.setText(countryBean.getName());
        // Only the saved country's row gets focus, the selected state and the tab_bg text colour.
        // All other rows are cleared and drawn black, which resets any earlier state on rebind.
        if (position == foucusPos) {
            countryGridHolder.itemView.requestFocus();
            countryGridHolder.itemView.setSelected(true);
            countryGridHolder.name.setTextColor(mContext.getResources().getColor(R.color.tab_bg));
        } else {
            countryGridHolder.itemView.clearFocus();
            countryGridHolder.itemView.setSelected(false);
            countryGridHolder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // Mirrors focus into the selected state so the highlight follows D-pad movement; the text
        // colour is not changed here.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange: " + hasFocus);
                if (hasFocus) {
                    v.requestFocus();
                    v.setSelected(true);
                } else {
                    v.clearFocus();
                    v.setSelected(false);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First-run path: the server bean is resolved from the clicked server code and
                // becomes the client's default before MainActivity is opened.
                if (mIsFirstEnter) {
                    SharePrefsManager.setSettingString(mContext, "key_common_info", "server_code", countryBean.getServerCode());
                    SharePrefsManager.setSettingString(mContext, "key_common_info", "country_code", countryBean.getCountyCode());
                    ServerBean serverBean = ServerBeanUtil.getCurrentServer(countryBean.getServerCode());
                    SmartHomeClient.getConfig().setDefaultServer(serverBean);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("from", "app_country");
                    mContext.startActivity(intent);
                    // The context is finished only when it is an Activity, so a non-Activity
                    // context just launches MainActivity.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                } else {
                    // Clicking the country already in use does nothing.
                    if (position == foucusPos) return;

                    CommonDialog commonDialog = CommonDialog.newInstance(3);
                    commonDialog.setClickListener(new CommonDialog.CommonDialogClickListener() {
                        @Override
                        public void onClick() {
                            // The codes are saved and logout started only for a bean with a
                            // non-empty server code. Otherwise confirming has no effect.
                            if (countryBean != null && !TextUtils.isEmpty(countryBean.getServerCode())) {
                                SharePrefsManager.setSettingString(mContext, "key_common_info", "server_code", countryBean.getServerCode());
                                SharePrefsManager.setSettingString(mContext, "key_common_info", "country_code", countryBean.getCountyCode());
                                // Both callbacks restart, so the newly saved codes are picked up
                                // whether or not logout succeeds.
                                LoginApi.getInstance().startLogout(new BaseLogoutCallback() {
                                    @Override
                                    public void onLogoutSuccess() {
                                        restartApplication();
                                    }

                                    @Override
                                    public void onLogoutFail(int errorCode, String msg) {
                                        restartApplication();
                                    }
                                });
                            }

                        }
                    });
                    // The cast requires this adapter to be built with a SelectServerActivity
                    // whenever it is not the first entry.
                    commonDialog.show(((SelectServerActivity) mContext).getSupportFragmentManager(),null);
                }
            }
        });
    }

    /**
     * Launches MainActivity tagged "from"="app_country", then kills the current process, so
     * nothing after killProcess runs.
     */
    private void restartApplication() {
        Log.d(TAG, "restartApplication: ");
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("from", "app_country");
        mContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row itself.
        return new CountryGridHolder(LayoutInflater.from(mContext).inflate(R.layout.item_country, parent, false));
    }
}
