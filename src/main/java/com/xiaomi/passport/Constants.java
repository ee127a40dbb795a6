/*
 * Holds the forgot-password URL, formed from the passport base URL.
 */
package com.xiaomi.passport;

import com.xiaomi.accountsdk.account.XMPassport;

public class Constants {
    public static final String forgetPasswordUrl = XMPassport.URLs.BASE_URL + "/forgetPassword";

}
