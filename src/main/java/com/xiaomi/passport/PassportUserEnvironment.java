package com.xiaomi.passport;

/** The environment the passport code runs in, set once by PassportExternal.init. */
public class PassportUserEnvironment {
    public static class Holder {
        private static volatile PassportUserEnvironment instance;

        public static void setInstance(PassportUserEnvironment environment) {
            instance = environment;
        }

        public static PassportUserEnvironment getInstance() {
            return instance;
        }
    }
}
