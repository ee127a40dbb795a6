/*
 * Shows a notification web page in a full-screen WebView and turns the page's end events into
 * account actions. The web view client reports one of three outcomes through
 * NotificationEndListener. A pass token and user id start a pass-token login, whose AccountInfo is
 * then added or updated and returned both to the AccountManager response carried in the intent and
 * to this activity's caller. An auth code starts a notification auth whose result goes back in the
 * "notification_auth_end" extra, and a cancel finishes with RESULT_CANCELED. Each background step
 * is kept in a future field, which blocks a second start while it runs and is cancelled in
 * onDestroy.
 */
package com.xiaomi.passport.ui;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;
import com.xiaomi.passport.uicontroller.NotificationWebView;
import com.xiaomi.passport.uicontroller.NotificationWebViewClient;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class NotificationActivity extends BaseActivity {
    private static final String LOG_TAG = NotificationActivity.class.getSimpleName();

    /**
     * Set only when the built NotificationWebView reports itself valid; onBackPressed walks its
     * page history.
     */
    private WebView mWebView;

    /**
     * Pending pass-token login: non-null and not done means a login is in flight; its callback
     * clears the field in a finally block.
     */
    private MiPassportLoginFuture.NotificationLoginFuture mNotificationLoginFuture;

    /**
     * Pending notification auth, guarded and cleared the same way as the login future.
     */
    private MiPassportLoginFuture.NotificationAuthFuture mNotificationAuthFuture;

    /**
     * Pending add-or-update step; its callback does not clear it, only onDestroy does.
     */
    private MiPassportLoginFuture.AddOrUpdateAccountFuture mAddOrUpdateAccountFuture;

    /**
     * The URL and cancelable flag travel as NotificationWebView external params, and the title is
     * read back in onCreate; "service_id" and the AccountManager response extra are not set here
     * and must be added by the caller if needed.
     */
    public static Intent createIntent(Context context, String notificationUrl,
                                      String actionBarTitle, boolean isCancelable) {
        Intent it = new Intent(context, NotificationActivity.class);
        NotificationWebView.putExternalParams(it,
                new NotificationWebView.ExternalParams(notificationUrl, isCancelable));
        it.putExtra("notification_actionbar_title", actionBarTitle);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there are no external params to load, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }

        String actionBarTitle = intent.getStringExtra("notification_actionbar_title");
        // A missing or empty title falls back to the default identity title.
        if (TextUtils.isEmpty(actionBarTitle)) {
            actionBarTitle = getString(R.string.passport_account_identity_title);
        }

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setTitle(actionBarTitle);
        }

        // Note the argument order: onNotificationLogin(passToken, userId) calls
        // onNotificationLoginEnd(userId, passToken), which then calls
        // startPassTokenLogin(passToken, userId) again.
        NotificationWebViewClient.NotificationEndListener listener = new NotificationWebViewClient.NotificationEndListener() {

            @Override
            public void onNotificationLogin(String passToken, String userId) {
                onNotificationLoginEnd(userId, passToken);
            }

            @Override
            public void onNotificationAuth(String authCode) {
                startNotificationAuth(authCode);
            }

            @Override
            public void onNotificationCancelled() {
                NotificationActivity.this.onNotificationCancelled();
            }
        };
        NotificationWebView.ExternalParams externalParams = NotificationWebView.getExternalParams(intent);
        NotificationWebView webView = new NotificationWebView.Builder()
                .setContext(this)
                .setExternalParams(externalParams)
                .setEndListener(listener)
                .build();

        // When the builder reports the web view invalid, the activity closes with no content and
        // no explicit result.
        if (webView.isValid()) {
            mWebView = webView;
            setContentView(wrapWebView(mWebView));
        } else {
            finish();
            return;
        }
    }

    /**
     * Wraps the web view in a vertical LinearLayout so that both fill the screen.
     */
    private View wrapWebView(WebView webView) {
        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(parentParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, childParams);
        return layout;
    }

    @Override
    protected void onDestroy() {
        // A cancel is delivered to the AccountManager response on every destroy; on the success
        // path RESULT_OK was already delivered earlier from the add-or-update callback.
        setAccountAuthenticatorResult(Activity.RESULT_CANCELED, null);

        // Each pending future is cancelled with interruption allowed and its field is cleared.
        if (mNotificationLoginFuture != null) {
            mNotificationLoginFuture.cancel(true);
            mNotificationLoginFuture = null;
        }
        if (mNotificationAuthFuture != null) {
            mNotificationAuthFuture.cancel(true);
            mNotificationAuthFuture = null;
        }
        if (mAddOrUpdateAccountFuture != null) {
            mAddOrUpdateAccountFuture.cancel(true);
            mAddOrUpdateAccountFuture = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the activity only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void onNotificationLoginEnd(String userId, String passToken) {
        startPassTokenLogin(passToken, userId);
    }

    /**
     * Only the activity's caller gets RESULT_CANCELED here; the AccountManager response gets its
     * cancel from onDestroy.
     */
    protected void onNotificationCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void startPassTokenLogin(String passToken, String userId) {
        // A second login while one is running is logged and ignored; a null or finished future
        // lets a new one start.
        MiPassportLoginFuture.NotificationLoginFuture future = mNotificationLoginFuture;
        if (future != null && !future.isDone()) {
            AccountLog.e(LOG_TAG, "passToken login has not finished");
            return;
        }

        // The service id comes from the "service_id" intent extra and is null when the caller did
        // not supply it.
        NotificationLoginEndParams params = new NotificationLoginEndParams.Builder()
                .setPassToken(passToken)
                .setServiceId(getIntent().getStringExtra("service_id"))
                .setUserId(userId)
                .build();
        MiPassportLoginFuture.NotificationLoginUICallback notificationLoginUICallback = new MiPassportLoginFuture.NotificationLoginUICallback() {
            @Override
            protected void onFinished(MiPassportLoginFuture.NotificationLoginFuture future) {
                // -1 means no error; each failure sets a message id, for example an IOException
                // gives passport_error_network, which is then shown in a dialog.
                int errorMsgId = -1;
                try {
                    AccountInfo accountInfo = future.get();
                    NotificationActivity.this.addAccountAndFinish(accountInfo);
                } catch (InterruptedException e) {
                    AccountLog.d(LOG_TAG, "interrupted", e);
                    errorMsgId = R.string.passport_error_unknown;
                } catch (ExecutionException e) {
                    try {
                        // The ExecutionException is passed to handleException, and each checked
                        // exception it can throw is mapped to its own message below.
                        future.handleException(e);
                    } catch (IOException ex) {
                        AccountLog.d(LOG_TAG, "network error", ex);
                        errorMsgId = R.string.passport_error_network;
                    } catch (InvalidUserNameException ex) {
                        AccountLog.d(LOG_TAG, "nonExist user name", ex);
                        errorMsgId = R.string.passport_error_user_name;
                    } catch (InvalidResponseException ex) {
                        AccountLog.d(LOG_TAG, "invalid response", ex);
                        errorMsgId = R.string.passport_error_server;
                    } catch (AccessDeniedException ex) {
                        AccountLog.d(LOG_TAG, "access denied", ex);
                        errorMsgId = R.string.passport_access_denied;
                    } catch (InvalidCredentialException ex) {
                        AccountLog.d(LOG_TAG, "wrong password", ex);
                        errorMsgId = R.string.passport_bad_authentication;
                    } catch (NeedNotificationException ex) {
                        AccountLog.d(LOG_TAG, "need notification", ex);
                        errorMsgId = R.string.passport_error_server;
                    } catch (IllegalDeviceException ex) {
                        AccountLog.d(LOG_TAG, "illegal device id ", ex);
                        errorMsgId = R.string.passport_error_device_id;
                    } catch (RemoteException ex) {
                        AccountLog.d(LOG_TAG, "remote exception", ex);
                        errorMsgId = R.string.passport_error_unknown;
                    }
                } finally {
                    // Cleared whatever the outcome, so the guard above lets the next login start.
                    mNotificationLoginFuture = null;
                }

                // On error only a dialog is shown and the activity stays open, so the web page can
                // be used again.
                if (errorMsgId != -1) {
                    showLoginError(errorMsgId);
                }
            }
        };
        mNotificationLoginFuture = MiPassportUIController.getInstance(this).startLogin(params, notificationLoginUICallback);
    }

    /**
     * Second stage after a successful login: only a non-null AccountInfo starts the add-or-update
     * step, and only its callback finishes the activity.
     */
    private void addAccountAndFinish(final AccountInfo accountInfo) {
        if (accountInfo != null) {
            MiPassportLoginFuture.AddOrUpdateUICallback addOrUpdateUICallback = new MiPassportLoginFuture.AddOrUpdateUICallback() {
                @Override
                protected void onFinished(MiPassportLoginFuture.AddOrUpdateAccountFuture future) {
                    // The auth token returned to AccountManager is built from the service token and
                    // the security value of the new account.
                    String authToken = ExtendedAuthToken.create(accountInfo.getServiceToken(), accountInfo.getSecurity()).toAuthToken();
                    // The bundle is built from the AccountInfo captured from the login, not from
                    // the add-or-update future: name is the user id, type is "com.xiaomi", plus
                    // the auth token and a true boolean result.
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
                    result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                    // return the result to the caller of the AccountManager
                    setAccountAuthenticatorResult(Activity.RESULT_OK, result);

                    // return the result to NotificationActivity's caller
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            };
            mAddOrUpdateAccountFuture = MiPassportUIController.getInstance(this).addOrUpdateAccount(accountInfo,
                    addOrUpdateUICallback);
        }
    }

    /**
     * The error dialog has only an OK button, with no listener, so tapping it just closes the
     * dialog.
     */
    private void showLoginError(int errorMsgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.passport_login_failed);
        builder.setMessage(errorMsgId);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    protected void startNotificationAuth(String authCode) {
        // Same in-flight guard as the pass-token login.
        if (mNotificationAuthFuture != null && !mNotificationAuthFuture.isDone()) {
            AccountLog.e(LOG_TAG, "notification auth future has not finished");
            return;
        }

        MiPassportLoginFuture.NotificationAuthUICallback callback = new MiPassportLoginFuture.NotificationAuthUICallback() {
            @Override
            protected void onFinished(MiPassportLoginFuture.NotificationAuthFuture future) {
                // On success the NotificationAuthResult is returned under "notification_auth_end"
                // with RESULT_OK; on failure only a stack trace is printed and the activity stays
                // open.
                try {
                    NotificationAuthResult result = future.get();
                    Intent data = new Intent();
                    data.putExtra("notification_auth_end", result);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    mNotificationAuthFuture = null;
                }
            }
        };

        mNotificationAuthFuture = MiPassportUIController.getInstance(this).startNotificationAuth(
                authCode, callback);
    }

    /**
     * Reads the response from the KEY_ACCOUNT_AUTHENTICATOR_RESPONSE intent extra and passes it to
     * AuthenticatorUtil.deliverResult; with no intent nothing is delivered.
     */
    private void setAccountAuthenticatorResult(int result, Bundle resultData) {
        Intent intent = getIntent();
        if (intent != null) {
            AuthenticatorUtil.deliverResult(intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE),
                    result,
                    resultData);
        }
    }
}
