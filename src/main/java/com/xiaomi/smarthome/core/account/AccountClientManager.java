/*
 * Keeps one LoginMiAccount in memory behind a lazily created singleton whose methods are all
 * synchronized on the instance. The constructor loads the account from a JSON string in private
 * SharedPreferences, and saveAccount writes it back. Changes made through setMiAccount or
 * setMiServiceToken stay in memory only until saveAccount runs. clearAllAccount drops both the
 * memory copy and the stored copy.
 */
package com.xiaomi.smarthome.core.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signed-in account and keeps it in the core's preferences, so that a restart finds it.
 */
public class AccountClientManager {
    private static final String PREFS = "core_account";
    private static final String KEY = "mi_account";
    private static AccountClientManager sInstance;
    private LoginMiAccount mMiAccount;

    /**
     * Runs on the first getInstance. When no app context is available yet, prefs returns null, and
     * the account starts empty even if one is stored.
     */
    private AccountClientManager() {
        mMiAccount = load();
    }

    public static synchronized AccountClientManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountClientManager();
        }
        return sInstance;
    }

    /**
     * Null when there is no app context; each caller checks for this and then skips storage.
     */
    private static SharedPreferences prefs() {
        Context context = SmartHomeClient.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized LoginMiAccount getMiAccount() {
        return mMiAccount;
    }

    public synchronized void setMiAccount(LoginMiAccount account) {
        mMiAccount = account;
    }

    public synchronized String getMiId() {
        return mMiAccount == null ? null : mMiAccount.getUserId();
    }

    /**
     * An account object with an empty or null user id counts as signed out.
     */
    public synchronized boolean isLoggedIn() {
        return mMiAccount != null && !TextUtils.isEmpty(mMiAccount.getUserId());
    }

    public synchronized void clearAllAccount() {
        mMiAccount = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY).apply();
        }
    }

    /**
     * Adds or replaces the token for sid on the current account; without an account nothing is
     * stored.
     */
    public synchronized void setMiServiceToken(String sid, String serviceToken, String ssecurity, String domain, long timeDiff) {
        if (mMiAccount == null) {
            return;
        }
        MiServiceTokenInfo info = new MiServiceTokenInfo();
        info.sid = sid;
        // Keeps the cUserId of a token already stored for this sid, because the caller supplies
        // none; the first token for a sid gets null.
        info.cUserId = mMiAccount.getServiceToken(sid) == null ? null : mMiAccount.getServiceToken(sid).cUserId;
        info.serviceToken = serviceToken;
        info.ssecurity = ssecurity;
        info.domain = domain;
        info.timeDiff = timeDiff;
        mMiAccount.setServiceToken(info);
    }

    public synchronized void saveAccount() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // A null account removes the stored string instead of writing an empty object, so the next
        // load returns null.
        if (mMiAccount == null) {
            prefs.edit().remove(KEY).apply();
            return;
        }
        // If a JSONException occurs, nothing is written and the stored copy stays as it was.
        try {
            JSONObject json = new JSONObject();
            json.put("userId", mMiAccount.getUserId());
            json.put("passToken", mMiAccount.getPassToken());
            json.put("system", mMiAccount.isSystemAccount());
            JSONArray tokens = new JSONArray();
            for (MiServiceTokenInfo info : mMiAccount.getAllServiceToken()) {
                JSONObject t = new JSONObject();
                t.put("sid", info.sid);
                t.put("cUserId", info.cUserId);
                t.put("serviceToken", info.serviceToken);
                t.put("ssecurity", info.ssecurity);
                t.put("domain", info.domain);
                t.put("timeDiff", info.timeDiff);
                tokens.put(t);
            }
            json.put("tokens", tokens);
            // apply writes in the background; the memory copy is already current, so readers in
            // this process see the account at once.
            prefs.edit().putString(KEY, json.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    private static LoginMiAccount load() {
        SharedPreferences prefs = prefs();
        // A missing or empty saved string means no account.
        String saved = prefs == null ? null : prefs.getString(KEY, null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            LoginMiAccount account = new LoginMiAccount();
            // Absent fields stay null rather than becoming "" because of the null fallback. An
            // absent "system" reads false, and an absent timeDiff reads 0.
            account.setUserId(json.optString("userId", null));
            account.setPassToken(json.optString("passToken", null));
            account.setSystemAccount(json.optBoolean("system"));
            JSONArray tokens = json.optJSONArray("tokens");
            // A missing "tokens" array loads the account with no service tokens.
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                JSONObject t = tokens.getJSONObject(i);
                MiServiceTokenInfo info = new MiServiceTokenInfo();
                info.sid = t.optString("sid", null);
                info.cUserId = t.optString("cUserId", null);
                info.serviceToken = t.optString("serviceToken", null);
                info.ssecurity = t.optString("ssecurity", null);
                info.domain = t.optString("domain", null);
                info.timeDiff = t.optLong("timeDiff");
                account.setServiceToken(info);
            }
            return account;
        } catch (JSONException e) {
            return null;
        }
    }
}
