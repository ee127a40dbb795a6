/*
 * Supplies the authenticator's ComponentName; the default implementation always points it at
 * NotificationActivity within the given context's application.
 */
package com.xiaomi.passport.interfaces;

import android.content.ComponentName;
import android.content.Context;

import com.xiaomi.passport.ui.NotificationActivity;

public interface AuthenticatorComponentNameInterface {

    /**
     * Returns the {@link ComponentName} of the authenticator.
     *
     * @return {@link ComponentName} of authenticator.
     */
    ComponentName getComponentName();

    class DefaultImpl implements AuthenticatorComponentNameInterface {
        private final Context context;

        public DefaultImpl(Context context) {
            // Keeps the application context rather than the caller's, so holding this object does
            // not keep an Activity alive.
            this.context = context.getApplicationContext();
        }

        @Override
        public ComponentName getComponentName() {
            return new ComponentName(context, NotificationActivity.class);
        }
    }
}
