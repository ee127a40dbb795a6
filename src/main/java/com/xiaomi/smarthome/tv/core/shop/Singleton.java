/*
 * Keeps one lazily created instance per subclass in a map shared by every subclass. Instances are
 * built by reflection with the subclass's no-argument constructor. Lookups first check the map
 * without locking and only lock when the entry seems missing.
 */
package com.xiaomi.smarthome.tv.core.shop;

import java.util.concurrent.ConcurrentHashMap;

public class Singleton {
    private static ConcurrentHashMap<Class<? extends Singleton>, Singleton> instances = new ConcurrentHashMap<>();
    private static int instanceCount = 0;
    public static boolean enabled = true;

    public static <E extends Singleton> E getInstance(Class<E> type) {
        Singleton instance;
        if (instances.containsKey(type)) {
            instance = instances.get(type);
        } else {
            synchronized (instances) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (instances.containsKey(type)) {
                    instance = instances.get(type);
                } else {
                    try {
                        // newInstance needs a public or otherwise accessible no-argument
                        // constructor on the subclass.
                        instance = type.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        instance = null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        instance = null;
                    }
                    instances.put(type, instance);
                }
            }
        }
        // The map is keyed by the requested class, so the stored value is of type E.
        return (E) instance;
    }
}
