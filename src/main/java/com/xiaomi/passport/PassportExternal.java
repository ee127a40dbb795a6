/*
 * Static access point for the passport user environment and the pluggable interfaces. init
 * installs a new PassportUserEnvironment in its holder, and getUserEnvironment then returns it.
 * The other getters return their static fields as stored; only the authenticator component getter
 * falls back to a default.
 */
package com.xiaomi.passport;

import android.content.Context;

import com.xiaomi.passport.interfaces.ActivityInterface;
import com.xiaomi.passport.interfaces.AuthenticatorComponentNameInterface;
import com.xiaomi.passport.interfaces.PassportFindDeviceInterface;
import com.xiaomi.passport.interfaces.PassportInterface;

public class PassportExternal {

    private static ActivityInterface activityInterface;
    private static PassportInterface passportInterface;
    private static PassportFindDeviceInterface passportFindDeviceInterface;
    private static AuthenticatorComponentNameInterface authenticatorComponentName;


    public static void init(Context context) {
        PassportUserEnvironment.Holder.setInstance(new PassportUserEnvironment());

    }

    static public PassportUserEnvironment getUserEnvironment(){
        return PassportUserEnvironment.Holder.getInstance();
    }

    static public ActivityInterface getActivityInterface() {
        return activityInterface;
    }

    static public PassportInterface getPassportInterface() {
        return passportInterface;
    }

    static public PassportFindDeviceInterface getPassportFindDeviceInterface(){
        return passportFindDeviceInterface;
    }

    /**
     * When no implementation is stored, a new DefaultImpl is built from the given context on each
     * call.
     */
    static public AuthenticatorComponentNameInterface getAuthenticatorComponentNameInterface(Context context) {
        return authenticatorComponentName != null ? authenticatorComponentName
                : new AuthenticatorComponentNameInterface.DefaultImpl(context);
    }
}
