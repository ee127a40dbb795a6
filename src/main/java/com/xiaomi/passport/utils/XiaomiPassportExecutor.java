package com.xiaomi.passport.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors of the passport screens: a pool for requests and one single thread for work
 * that must run in order.
 */
public class XiaomiPassportExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return POOL;
    }

    public static Executor getSingleton() {
        return SINGLE;
    }
}
