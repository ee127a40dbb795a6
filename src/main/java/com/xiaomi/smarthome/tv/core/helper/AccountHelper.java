/*
 * Handles account sign-in and service tokens. Sign-in runs getAccountAsync, then
 * getServiceTokenAsync, then a cloud-status check, and its outcome is pushed as true or false on
 * the shared login-state subject. The token paths run blocking account-manager calls on the io
 * scheduler. As a side effect they write userId and serviceToken cookies into the shared static
 * cookie handler, then attach a server time offset through GetTimeDiffSubscribe and deliver to a
 * Callback1 on the main thread. Every failure on those paths ends in onError(-1, null), so callers
 * learn nothing beyond the failure itself.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.smarthome.tv.core.CoreApi;
import com.xiaomi.smarthome.tv.core.bean.ExtendedServiceToken;
import com.xiaomi.smarthome.tv.core.func.Callback1;
import com.xiaomi.smarthome.tv.core.network.ForwardingCookieHandler;
import com.xiaomi.smarthome.tv.core.network.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class AccountHelper {
    public static String useSystemAccount = "use_system_account";

    public enum CloudStatus {
        CLOSE, OPEN, NOT_LOGIN
    }

    /**
     * Each pair holds a service id (first) used for the auth-token request and a cookie domain
     * (second) stored on the resulting token. xiaomiIoPair is the pair used by the sign-in flow
     * and by getIoServiceTokenAsync.
     */
    public static final Pair<String, String> xiaomiIoPair = new Pair<>(
            "xiaomiio",
            ".io.mi.com"
    );
    public static final Pair<String, String> xiaoqiangPair = new Pair<>(
            "xiaoqiang",
            "api.gorouter.info"
    );
    public final static Pair<String, String> passportApiPair = new Pair<>(
            "passportapi",
            "account.xiaomi.com"
    );
    public static final Pair<String, String> xiaomiHomePair = new Pair<>(
            "xiaomihome",
            ".home.mi.com"
    );

    /**
     * Wrapped in a SerializedSubject so that onNext calls from different threads do not overlap.
     * Because it is a PublishSubject it replays nothing, so a subscriber only sees login changes
     * pushed after it subscribed.
     */
    private static SerializedSubject<Boolean, Boolean> loginStateSubject = new SerializedSubject<>(PublishSubject.<Boolean>create());

    /**
     * Built during class initialization with CoreApi.getAppContext(), so that context must already
     * be set the first time AccountHelper is touched. Every cookie written or cleared in this
     * class goes through this one instance.
     */
    static ForwardingCookieHandler cookieHandler = new ForwardingCookieHandler(CoreApi.getAppContext());

    /**
     * Sets up PassportExternal and calls switchToSystem on the MiAccountManager instance that the
     * other methods obtain with the same context lookup.
     */
    public static void init(Context context) {
        PassportExternal.init(context);
        MiAccountManager.getInstance(context).switchToSystem();
    }

    /**
     * Full sign-in: obtain an account, then a token for xiaomiIoPair, then act on the cloud
     * status. Both failure points undo saved state with deletePeople2 and push false; only a token
     * success pushes true.
     */
    public static void loginAndEnableCloud(final Activity activity) {

        AccountHelper.getAccountAsync(activity, new Callback1<Account>() {
            @Override
            public void onSuccess(Account account) {
                AccountHelper.getServiceTokenAsync(account, AccountHelper.xiaomiIoPair, new Callback1<ExtendedServiceToken>() {
                    @Override
                    public void onSuccess(ExtendedServiceToken serviceToken) {

                        // true is pushed before the cloud status is checked, so observers see a
                        // login even when cloud access then turns out to be closed.
                        getLoginStateSubject().onNext(true);

                        //登录成功之后回调
                        MijiaSDKHelper.savePeople2(serviceToken);

                        AccountHelper.CloudStatus cloudStatus = AccountHelper.getCloudStatus();
                        LogUtils.d("CloudStatus: %s", cloudStatus.toString());

                        switch (cloudStatus) {

                            // The result returns to the activity's onActivityResult with request
                            // code 1. Nothing here waits for it, so the device list is not
                            // requested on this path.
                            case CLOSE: {

                                // Ask the account app to turn on the cloud service
                                Intent intent = new Intent("com.xiaomi.account.action.CLOUD_OPEN");
                                intent.putExtra("package_name", activity.getPackageName());
                                activity.startActivityForResult(intent, 1);
                                break;
                            }

                            case OPEN: {

                                MijiaSDKHelper.requestRemoteDeviceList();
                                break;
                            }

                            // getCloudStatus reads the account again and returns NOT_LOGIN when
                            // getXiaomiAccount gives null; in that case nothing more is done.
                            case NOT_LOGIN: {
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        MijiaSDKHelper.deletePeople2();
                        getLoginStateSubject().onNext(false);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                MijiaSDKHelper.deletePeople2();
                getLoginStateSubject().onNext(false);
            }
        });
    }

    /**
     * Clears local sign-in state in this order: saved data, the shown device list, observers
     * (false), then all cookies. The no-op callback exists only because clearing requires one.
     */
    public static void logout() {
        MijiaSDKHelper.deletePeople2();

        MijiaSDKHelper.notifyEmptyDeviceList();

        getLoginStateSubject().onNext(false);

        setCookieCallback(new ForwardingCookieHandler.Callback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    /**
     * Logged in means the account manager currently returns an account; no token is checked.
     */
    public static boolean isLoggedIn() {
        return MiAccountManager.getInstance(CoreApi.getAppContext()).getXiaomiAccount() != null;
    }

    /**
     * Returns the account name as the user id, or "0" when there is no account. The second null
     * check covers the account disappearing between the two lookups.
     */
    public static String getUserId() {
        if (!AccountHelper.isLoggedIn()) {
            return "0";
        }
        Account account = MiAccountManager.getInstance(CoreApi.getAppContext()).getXiaomiAccount();
        return account != null ? account.name : "0";
    }

    /**
     * The account query runs on the io scheduler. A null activity throws inside map and reaches
     * onError. A null account and any error both end in onError(-1, null).
     */
    public static Subscription getAccountAsync(final Activity activity, final Callback1<Account> callback) {
        // queryAccount blocks on getResult, so the map runs on the io scheduler and the callback
        // is then delivered on the main thread.
        return (Single.just(activity))
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return query((Activity) o);
                    }

                    public Account query(Activity activity) {
                        if (activity == null) {
                            throw new NullPointerException();
                        }
                        return queryAccount(activity);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber() {
                    @Override
                    public void onSuccess(Object o) {
                        handleAccount((Account) o);
                    }

                    public void handleAccount(Account account) {
                        if (account != null) {
                            callback.onSuccess(account);
                        } else {
                            callback.onError(-1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        callback.onError(-1, null);
                    }
                });
    }

    /**
     * Blocking sign-in: addAccount receives the activity, and getResult waits for its outcome. An
     * Account is built only when both name and type in the result are non-empty; the boolean
     * result is only logged. Cancellation, I/O and authenticator errors are logged and end in
     * null.
     */
    private static Account queryAccount(Activity activity) {
        try {
            Bundle result = MiAccountManager.getInstance(activity)
                    .addAccount(
                            "com.xiaomi",//AccountType
                            null,//authTokenType
                            null,//requiredFeatures
                            null,//addAccountOptions
                            activity,//activity
                            null,//AccountManagerCallback
                            null//Handler
                    ).getResult();

            LogUtils.d("Bundle result: %s", result.toString());
            if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                LogUtils.d("Add account succeed!");
            } else {
                LogUtils.d("Add account failed!");
            }

            String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
            String type = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
            // For example, a result with a name but an empty type falls through to the null
            // return.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                return new Account(name, type);
            }
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            e.printStackTrace();
        }

        LogUtils.d("Add account failed!");
        return null;
    }


    /**
     * Single.just(null) only starts the chain. A null token throws in flatMap, so every failure
     * ends in onError and then callback.onError(-1, null). The time offset is attached before delivery.
     */
    public static Subscription getServiceTokenAsync(final Account account, final Pair<String, String> pair, final Callback1<ExtendedServiceToken> callback) {
        return Single.just(null).map(
                new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchToken(o);
                    }

                    // Runs on the io thread, where fetchServiceToken blocks until the account
                    // manager answers.
                    public ExtendedServiceToken fetchToken(Object input) {
                        if (account == null || pair == null) {
                            throw new NullPointerException();
                        }
                        return fetchServiceToken(account, pair);
                    }
                })
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return timeDiff((ExtendedServiceToken) o);
                    }

                    public Single<ExtendedServiceToken> timeDiff(ExtendedServiceToken token) {
                        if (token == null) {
                            throw new NullPointerException();
                        }
                        return Single.create(new AccountHelper.GetTimeDiffSubscribe(token));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber() {
                    @Override
                    public void onSuccess(Object o) {
                        deliver((ExtendedServiceToken) o);
                    }

                    public void deliver(ExtendedServiceToken token) {
                        if (token != null) {
                            callback.onSuccess(token);
                        } else {
                            callback.onError(-1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        callback.onError(-1, null);
                    }
                });
    }


    /**
     * Blocking fetch of one service token. The auth-token string is parsed into token and security
     * parts. A null parse result or any caught exception ends in null. On success the userId and
     * serviceToken cookies are written before the token is returned, so requests made after the
     * callback already carry them.
     */
    private static ExtendedServiceToken fetchServiceToken(Account account, Pair<String, String> pair) {
        try {

            String serviceId = pair.first;
            String domain = pair.second;
            ExtendedAuthToken authToken = ExtendedAuthToken.parse(
                    MiAccountManager.getInstance(CoreApi.getAppContext())
                            .getAuthToken(account, serviceId, null, null, null, null)
                            .getResult().getString(AccountManager.KEY_AUTHTOKEN)
            );

            if (authToken != null) {
                ExtendedServiceToken token = new ExtendedServiceToken(serviceId, authToken.authToken, authToken.security, domain);

                addCookie("userId", account.name, token.domain, "/");
                addCookie("serviceToken", token.serviceToken, token.domain, "/");

                LogUtils.d("Service token received for %s", token.domain);
                return token;
            }
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            e.printStackTrace();
        }

        LogUtils.d("getAuthTokenInternal return null");
        return null;
    }

    /**
     * Same chain as getServiceTokenAsync, but it uses the account the manager currently holds and
     * always xiaomiIoPair. It also forces a fresh token through invalidateServiceToken instead of
     * reusing a cached one. With no account, map throws and the chain ends in onError(-1, null).
     */
    public static Subscription getIoServiceTokenAsync(final Callback1<ExtendedServiceToken> callback) {
        return Single.just(null).map(
                new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchIoToken(o);
                    }


                    public ExtendedServiceToken fetchIoToken(Object input) {
                        Account account = MiAccountManager.getInstance(CoreApi.getAppContext()).getXiaomiAccount();
                        if (account == null) {
                            throw new NullPointerException();
                        }
                        return invalidateServiceToken(account, xiaomiIoPair);
                    }
                })
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return timeDiff((ExtendedServiceToken) o);
                    }

                    public Single<ExtendedServiceToken> timeDiff(ExtendedServiceToken token) {
                        if (token == null) {
                            throw new NullPointerException();
                        }
                        return Single.create(new GetTimeDiffSubscribe(token));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber() {
                    @Override
                    public void onSuccess(Object o) {
                        deliver((ExtendedServiceToken) o);
                    }

                    public void deliver(ExtendedServiceToken token) {
                        if (token != null) {
                            callback.onSuccess(token);
                        } else {
                            callback.onError(-1, null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        callback.onError(-1, null);
                    }
                });
    }

    /**
     * Makes two getAuthToken round trips. The first reads the current token only so that it can be
     * invalidated under account type com.xiaomi; the second obtains the replacement. After that it
     * mirrors fetchServiceToken, including the cookie writes and the null return on failure.
     */
    private static ExtendedServiceToken invalidateServiceToken(Account account, Pair<String, String> pair) {
        try {
            String serviceId = pair.first;
            String domain = pair.second;
            MiAccountManager accountManager = MiAccountManager.getInstance(CoreApi.getAppContext());

            // Drop the cached token first so that a fresh one is fetched below
            accountManager.invalidateAuthToken("com.xiaomi",
                    accountManager.getAuthToken(account, serviceId, null, null, null, null)
                            .getResult()
                            .getString(AccountManager.KEY_AUTHTOKEN)
            );
            ExtendedAuthToken authToken = ExtendedAuthToken.parse(
                    accountManager.getAuthToken(account, serviceId, null, null, null, null).getResult().getString(AccountManager.KEY_AUTHTOKEN)
            );

            if (authToken != null) {
                ExtendedServiceToken token = new ExtendedServiceToken(serviceId, authToken.authToken, authToken.security, domain);

                addCookie("userId", account.name, token.domain, "/");
                addCookie("serviceToken", token.serviceToken, token.domain, "/");

                LogUtils.d("Service token received for %s", token.domain);
                return token;
            }
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            e.printStackTrace();
        }

        LogUtils.d("invalidateAuthTokenInternal return null");
        return null;
    }

    /**
     * Returns OPEN when the account's account_cloud_smarthome user data is missing or parses as
     * true, CLOSE for any other string, and NOT_LOGIN without an account. For example, null or
     * "TRUE" gives OPEN, while "false" or "yes" gives CLOSE, since Boolean.valueOf accepts only
     * "true", ignoring case.
     */
    public static CloudStatus getCloudStatus() {
        MiAccountManager accountManager = MiAccountManager.getInstance(CoreApi.getAppContext());
        Account account = accountManager.getXiaomiAccount();
        if (account != null) {
            String stringExtra = accountManager.getUserData(account, "account_cloud_smarthome");
            return (stringExtra == null || Boolean.valueOf(stringExtra)) ? CloudStatus.OPEN : CloudStatus.CLOSE;
        } else {
            return CloudStatus.NOT_LOGIN;
        }
    }


    /**
     * Shared by every caller. Values are pushed by loginAndEnableCloud and logout.
     */
    public static SerializedSubject<Boolean, Boolean> getLoginStateSubject() {
        return loginStateSubject;
    }

    /**
     * Builds a single cookie string and stores it for the chosen domain. For key userId, value 42,
     * domain d and path / the string is "userId=42; domain=d; path=/".
     */
    public static void addCookie(String key, String value, String domain, String path) {
        // The cloud.url setting (README) stands for the cloud's hosts, so its host takes their cookies.
        String cloud = System.getProperty("cloud.url");
        if (!TextUtils.isEmpty(cloud)) {
            domain = Uri.parse(cloud).getHost();
        }
        String cookieString = String.format("%s=%s; %s=%s; %s=%s", key, value, "domain", domain, "path", path);
        LogUtils.d("Add Cookie: %s for %s", key, domain);

        List<String> cookieList = new ArrayList<>(1);
        cookieList.add(cookieString);
        // The same domain, possibly replaced by the cloud.url host, is used both inside the string
        // and as the handler key, so the two always agree.
        cookieHandler.addCookies(domain, cookieList);

    }

    /**
     * Clears every cookie in cookieHandler and hands the callback to clearCookies.
     */
    public static void setCookieCallback(ForwardingCookieHandler.Callback callback) {
        cookieHandler.clearCookies(callback);
    }

    /**
     * OnSubscribe used by both token chains. It mutates the token it was given by setting timeDiff
     * from NetworkHelper.getServerTimeOffset(), then emits that same object. It is subscribed
     * inside flatMap, downstream of subscribeOn(io), so the offset lookup also runs off the main
     * thread.
     */
    public static class GetTimeDiffSubscribe implements Single.OnSubscribe {

        private ExtendedServiceToken serviceToken;

        public GetTimeDiffSubscribe(ExtendedServiceToken token) {
            this.serviceToken = token;
        }

        @Override
        public void call(Object o) {
            applyTimeDiff((SingleSubscriber) o);
        }

        public void applyTimeDiff(SingleSubscriber<? super ExtendedServiceToken> subscriber) {
            serviceToken.timeDiff = NetworkHelper.getServerTimeOffset();
            subscriber.onSuccess(serviceToken);
        }
    }


}
