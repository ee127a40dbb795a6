// Stand-in for the account sign-in service and the SDK's XMPassport client: accounts come from the data file
// stubs/passport_accounts.txt (setting passport.accounts); issued codes, tokens and new accounts are kept in memory.
package com.xiaomi.accountsdk.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.QRLoginUrlInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Works wholly inside this process: accounts are read once from the accounts file, and codes,
 * tickets, sessions and issued service tokens sit in static maps that are lost on exit, where the
 * real client asks the account service over the network on each call.
 */
public class XMPassport {
    private static final String TAG = "PassportStandIn";

    public static class URLs {
        public static final String BASE_URL = System.getProperty("passport.url", "http://127.0.0.1:18080/passport");
        /** Captcha image for the registration page. */
        public static final String w = BASE_URL + "/getCode?icodeType=register";
    }

    private static final class Account {
        String userId, password, phone, passToken, ssecurity;
        boolean step2;
        boolean notify;
        boolean recycled;
        int failures;
        final Map<String, String> serviceTokens = new HashMap<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, String[]> step2Codes = new HashMap<>();
    private static final Set<String> trustedUsers = new HashSet<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Integer> smsSends = new HashMap<>();
    private static final Map<String, Object[]> tickets = new HashMap<>();
    private static final Map<String, String> qrSessions = new HashMap<>();
    private static final Map<String, String> notifications = new HashMap<>();
    private static boolean loaded;

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        File file = new File(System.getProperty("passport.accounts", "stubs/passport_accounts.txt"));
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 6 || f[0].startsWith("#")) {
                    continue;
                }
                Account a = new Account();
                a.userId = f[0];
                a.password = f[1];
                a.phone = f[2];
                a.passToken = f[3];
                a.ssecurity = f[4];
                a.step2 = "yes".equals(f[5]);
                a.notify = "notify".equals(f[5]);
                a.recycled = "recycled".equals(f[5]);
                accounts.put(a.userId, a);
            }
        } catch (IOException e) {
            Log.e(TAG, "no account file " + file.getAbsolutePath(), e);
        }
    }

    /** By user id, or by phone with or without a "+country" prefix. */
    private static Account find(String user) {
        load();
        if (user == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (user.equals(a.userId) || user.equals(a.phone) || (user.startsWith("+") && user.endsWith(a.phone))) {
                return a;
            }
        }
        return null;
    }

    private static String random(int length, String chars) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String token() {
        return random(24, "0123456789abcdef");
    }

    private static AccountInfo issue(Account a, String sid) {
        String serviceToken = token();
        a.serviceTokens.put(sid, serviceToken);
        return new AccountInfo(a.userId, a.passToken, serviceToken, a.ssecurity,
                URLs.BASE_URL + "/sts?sid=" + sid + "&token=" + serviceToken);
    }

    private static String newCaptchaUrl() {
        String key = token();
        captchas.put(key, random(4, "ABCDEFGHJKLMNPQRSTUVWXYZ"));
        return URLs.BASE_URL + "/captcha?key=" + key;
    }

    private static boolean takeCaptcha(String key, String code) {
        String expected = key == null ? null : captchas.remove(key);
        return expected != null && expected.equalsIgnoreCase(code);
    }

    public static synchronized AccountInfo loginByPassword(String user, String password, String captchaCode,
            String captchaKey, String sid) throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidUserNameException, InvalidCredentialException,
            NeedCaptchaException, NeedVerificationException, NeedNotificationException {
        Account a = find(user);
        if (a == null) {
            throw new InvalidUserNameException("no such user: " + user);
        }
        if (a.failures >= 3 && !takeCaptcha(captchaKey, captchaCode)) {
            throw new NeedCaptchaException(newCaptchaUrl());
        }
        if (!a.password.equals(password)) {
            a.failures++;
            throw new InvalidCredentialException("wrong password", a.failures >= 3 ? newCaptchaUrl() : null);
        }
        a.failures = 0;
        if (a.notify) {
            String session = token();
            notifications.put(session, a.userId);
            throw new NeedNotificationException(URLs.BASE_URL + "/notification?session=" + session);
        }
        if (a.step2 && !trustedUsers.contains(a.userId)) {
            String step2Token = token();
            String code = random(6, "0123456789");
            step2Codes.put(step2Token, new String[]{a.userId, code});
            // The step-2 code goes to the log and to standard output for a tester to type in; with
            // the real service the code reaches only the user, and the client never learns it.
            Log.i(TAG, "step-2 code for " + a.userId + ": " + code);
            System.out.println("[sign-in stand-in] step-2 code for " + a.userId + ": " + code);
            throw new NeedVerificationException(new MetaLoginData(token(), "sid=" + sid, URLs.BASE_URL + "/sts"), step2Token);
        }
        return issue(a, sid);
    }

    /** A wrong code keeps the challenge open and answers with it again. */
    public static synchronized AccountInfo loginByStep2(String user, String code, MetaLoginData step2Data,
            boolean trustDevice, String step2Token, String sid) throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidUserNameException,
            NeedVerificationException {
        Account a = find(user);
        String[] issued = step2Token == null ? null : step2Codes.get(step2Token);
        if (a == null || issued == null || !issued[0].equals(a.userId)) {
            throw new InvalidUserNameException("no step-2 challenge for " + user);
        }
        if (!issued[1].equals(code)) {
            throw new NeedVerificationException(step2Data, step2Token);
        }
        step2Codes.remove(step2Token);
        if (trustDevice) {
            trustedUsers.add(a.userId);
        }
        return issue(a, sid);
    }

    public static synchronized AccountInfo loginByPassToken(String userId, String passToken, String sid)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidUserNameException, InvalidCredentialException {
        Account a = find(userId);
        if (a == null) {
            throw new InvalidUserNameException("no such user: " + userId);
        }
        if (!a.passToken.equals(passToken)) {
            throw new InvalidCredentialException("pass token invalid", null);
        }
        return issue(a, sid);
    }

    /** From the third send for a phone on a captcha is needed, from the sixth the phone is over its limit. */
    public static synchronized void sendPhoneRegVerifyCode(String phone, String captchaCode, String captchaKey)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, NeedCaptchaException,
            SendVerifyCodeExceedLimitException {
        int sends = smsSends.containsKey(phone) ? smsSends.get(phone) : 0;
        if (sends >= 5) {
            throw new SendVerifyCodeExceedLimitException("too many codes for " + phone);
        }
        if (sends >= 2 && !takeCaptcha(captchaKey, captchaCode)) {
            throw new NeedCaptchaException(URLs.w);
        }
        smsSends.put(phone, sends + 1);
        String code = random(6, "0123456789");
        smsCodes.put(phone, code);
        // Logs the SMS code instead of sending any message; with the real service the code reaches
        // only the phone.
        Log.i(TAG, "SMS code for " + phone + ": " + code);
        System.out.println("[sign-in stand-in] SMS code for " + phone + ": " + code);
    }

    /** Checks the SMS code it sent to the phone and hands out a registration ticket. */
    public static synchronized RegisterUserInfo queryPhoneUserInfo(String phone, String code, String ticket)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidPhoneOrTicketException {
        String sent = smsCodes.get(phone);
        Object[] known = ticket == null ? null : tickets.get(ticket);
        boolean ok = code != null ? code.equals(sent) : known != null && phone.equals(known[0]);
        if (!ok) {
            throw new InvalidPhoneOrTicketException("wrong code or ticket for " + phone);
        }
        smsCodes.remove(phone);
        String ticketToken = token();
        tickets.put(ticketToken, new Object[]{phone, System.currentTimeMillis()});
        Account a = find(phone);
        return a == null ? new RegisterUserInfo(0, null, null, null, ticketToken)
                : new RegisterUserInfo(a.recycled ? 1 : 2, a.userId, null, a.userId, ticketToken);
    }

    /** The ticket lives passport.ticketTtlMs (ten minutes unless set); a recycled phone moves to the new account. */
    public static synchronized void regByPhone(String phone, String password, String ticketToken, String region)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidParameterException,
            TokenExpiredException {
        Object[] ticket = ticketToken == null ? null : tickets.get(ticketToken);
        if (ticket == null || !ticket[0].equals(phone)) {
            throw new InvalidParameterException("invalid ticket");
        }
        long ttl = Long.getLong("passport.ticketTtlMs", 10 * 60 * 1000L);
        if (System.currentTimeMillis() - (Long) ticket[1] >= ttl) {
            tickets.remove(ticketToken);
            throw new TokenExpiredException("registration ticket expired");
        }
        Account old = find(phone);
        if ((old != null && !old.recycled) || password == null || password.length() < 8) {
            throw new InvalidParameterException("phone registered or password too short");
        }
        if (old != null) {
            old.phone = "";
        }
        tickets.remove(ticketToken);
        long max = 10000;
        for (String id : accounts.keySet()) {
            max = Math.max(max, Long.parseLong(id));
        }
        Account a = new Account();
        a.userId = String.valueOf(max + 1);
        a.password = password;
        a.phone = phone;
        a.passToken = "pt" + token();
        a.ssecurity = token();
        accounts.put(a.userId, a);
        Log.i(TAG, "registered " + a.userId + " for " + phone);
    }

    /** A random part for a generated password. */
    public static String a() throws IOException, InvalidResponseException, AccessDeniedException,
            AuthenticationFailureException {
        return random(8, "abcdefghijkmnpqrstuvwxyz23456789");
    }

    /** Resets the password; the identity token must be the account's pass token, else it has expired. */
    public static synchronized void c(String userId, String password, String identityAuthToken,
            String identityPostHint, String identitySlh) throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            InvalidParameterException {
        Account a = find(userId);
        if (a == null || password == null || password.length() < 8) {
            throw new InvalidParameterException("invalid user or password");
        }
        if (!a.passToken.equals(identityAuthToken)) {
            throw new AuthenticationFailureException("identity expired");
        }
        a.password = password;
    }

    /** The captcha image and its key; a URL without a key gets a new captcha. */
    public static synchronized Pair<Bitmap, String> downloadCaptcha(String url) {
        String key = Uri.parse(url).getQueryParameter("key");
        if (key == null || !captchas.containsKey(key)) {
            key = Uri.parse(newCaptchaUrl()).getQueryParameter("key");
        }
        String code = captchas.get(key);
        // Logs the captcha's answer as well as drawing it, which the real client cannot know.
        Log.i(TAG, "captcha for " + key + ": " + code);
        System.out.println("[sign-in stand-in] captcha for " + key + ": " + code);
        // Draws the code as black text on a white 160 by 60 image built here, rather than fetching
        // an image from the service.
        Bitmap image = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        new Canvas(image).drawText(code, 20, 45, paint);
        return Pair.create(image, key);
    }

    /** Opens a QR sign-in session for the service id. */
    public static synchronized QRLoginUrlInfo requestQRLoginUrl(String sid) {
        String session = token();
        qrSessions.put(session, "");
        return new QRLoginUrlInfo(URLs.BASE_URL + "/qr?session=" + session,
                URLs.BASE_URL + "/lp?session=" + session, sid, 120 * 1000L);
    }

    /** The phone's side: a signed-in user confirms the session drawn as a QR code. */
    public static synchronized void confirmQRLogin(String loginUrl, String user, String password)
            throws InvalidUserNameException, InvalidCredentialException {
        Account a = find(user);
        String session = Uri.parse(loginUrl).getQueryParameter("session");
        if (a == null || !qrSessions.containsKey(session)) {
            throw new InvalidUserNameException("no such user or session");
        }
        if (!a.password.equals(password)) {
            throw new InvalidCredentialException("wrong password", null);
        }
        qrSessions.put(session, a.userId);
        XMPassport.class.notifyAll();
    }

    /** Waits until the session is confirmed (then the account's tokens) or its time is up. */
    public static synchronized AccountInfo loginByLongPolling(QRLoginUrlInfo info) throws IOException,
            InterruptedException {
        String session = Uri.parse(info.lpUrl).getQueryParameter("session");
        long end = System.currentTimeMillis() + info.timeoutMs;
        while (qrSessions.containsKey(session) && qrSessions.get(session).isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                qrSessions.remove(session);
                throw new IOException("QR login timed out");
            }
            XMPassport.class.wait(left);
        }
        String userId = qrSessions.remove(session);
        if (userId == null) {
            throw new IOException("no such QR session");
        }
        return issue(accounts.get(userId), info.serviceId);
    }

    /** The notification page's end once the user confirmed: the URL it navigates to, with the pass token. */
    public static synchronized String confirmNotification(String notificationUrl) {
        String userId = notifications.remove(Uri.parse(notificationUrl).getQueryParameter("session"));
        Account a = userId == null ? null : accounts.get(userId);
        return a == null ? URLs.BASE_URL + "/notification/cancel"
                : URLs.BASE_URL + "/notification/end?passToken=" + a.passToken + "&userId=" + a.userId;
    }

    /** Configured screen texts by ConfigureId value; the stand-in configures none. */
    public static Map<String, String> getAppConfig(String locale) throws IOException {
        return new HashMap<>();
    }

    /** Response headers of a GET under BASE_URL: /sts hands the service token of a signed-in account. */
    public static synchronized Map<String, String> answer(String url) throws AuthenticationFailureException {
        load();
        Uri uri = Uri.parse(url);
        String sid = uri.getQueryParameter("sid");
        String token = uri.getQueryParameter("token");
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.serviceTokens.get(sid))) {
                Map<String, String> headers = new HashMap<>();
                headers.put("userId", a.userId);
                headers.put("serviceToken", token);
                headers.put("passportsecurity_ph", a.ssecurity);
                headers.put("passportsecurity_slh", sid);
                return headers;
            }
        }
        throw new AuthenticationFailureException("unknown token");
    }
}
