// Stand-in for the account SDK's QRLoginUrlInfo: one QR sign-in session of the sign-in service.
package com.xiaomi.accountsdk.account.data;

public class QRLoginUrlInfo {
    /** What the TV draws as the QR code; a phone that scans it confirms the sign-in. */
    public final String loginUrl;
    /** Where the TV waits for the confirmation. */
    public final String lpUrl;
    public final String serviceId;
    public final long timeoutMs;

    public QRLoginUrlInfo(String loginUrl, String lpUrl, String serviceId, long timeoutMs) {
        this.loginUrl = loginUrl;
        this.lpUrl = lpUrl;
        this.serviceId = serviceId;
        this.timeoutMs = timeoutMs;
    }
}
