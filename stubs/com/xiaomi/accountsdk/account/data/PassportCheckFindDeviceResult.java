// Stand-in for the account SDK's PassportCheckFindDeviceResult: the find-device app's answer.
package com.xiaomi.accountsdk.account.data;

public class PassportCheckFindDeviceResult {
    public enum CheckOperationResult {
        FAILED,
        SUCCESS
    }

    public final CheckOperationResult a;
    public final boolean b;
    public final String c;

    public PassportCheckFindDeviceResult(CheckOperationResult result, boolean findDeviceOpened, String userName) {
        a = result;
        b = findDeviceOpened;
        c = userName;
    }
}
