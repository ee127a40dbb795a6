/*
 * Stateless RxJava BiFunction singleton that passes both inputs to
 * MainDataManager.mergerDeviceInfo and emits the first input, so downstream sees only that first
 * object.
 */
package com.xiaomi.smarthome.core;

import io.reactivex.functions.BiFunction;

public final class MainDataBiMerger implements BiFunction {
    public static final MainDataBiMerger INSTANCE = new MainDataBiMerger();

    private MainDataBiMerger() {
    }

    @Override
    public final Object apply(Object t1, Object t2) throws Exception {
        MainDataManager.mergerDeviceInfo(t1, t2);
        return t1;
    }
}
