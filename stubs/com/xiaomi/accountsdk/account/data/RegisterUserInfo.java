// Stand-in for the account SDK's RegisterUserInfo: what the sign-in service knows of a phone being registered.
package com.xiaomi.accountsdk.account.data;

public class RegisterUserInfo {
    private final int status;
    private final String userName;
    private final String userToken;
    private final String userId;
    private final String ticketToken;

    public RegisterUserInfo(int status, String userName, String userToken, String userId, String ticketToken) {
        this.status = status;
        this.userName = userName;
        this.userToken = userToken;
        this.userId = userId;
        this.ticketToken = ticketToken;
    }

    /** 0 not registered, 1 registered but possibly recycled, 2 registered. */
    public int a() {
        return status;
    }

    public String b() {
        return userName;
    }

    public String c() {
        return userToken;
    }

    public String d() {
        return userId;
    }

    public String e() {
        return ticketToken;
    }
}
