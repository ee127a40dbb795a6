// Stand-in for the account SDK's NeedVerificationException: the account asks for a step-2 code.
package com.xiaomi.accountsdk.account.exception;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

public class NeedVerificationException extends Exception {
    private final MetaLoginData step2Data;
    private final String step2Token;

    public NeedVerificationException(MetaLoginData step2Data, String step2Token) {
        super("need step 2 verification");
        this.step2Data = step2Data;
        this.step2Token = step2Token;
    }

    public MetaLoginData getStep2Data() {
        return step2Data;
    }

    public String getStep2Token() {
        return step2Token;
    }
}
