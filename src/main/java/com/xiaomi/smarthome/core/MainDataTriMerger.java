/*
 * Stateless RxJava Function3 singleton that passes all three inputs to
 * MainDataManager.mergerDeviceDesc and emits the first input, so downstream sees only that first
 * object.
 */
package com.xiaomi.smarthome.core;

import io.reactivex.functions.Function3;

public final class MainDataTriMerger implements Function3 {
    public static final MainDataTriMerger INSTANCE = new MainDataTriMerger();

    private MainDataTriMerger() {
    }

    @Override
    public final Object apply(Object t1, Object t2, Object t3) throws Exception {
        MainDataManager.mergerDeviceDesc(t1, t2, t3);
        return t1;
    }
}
