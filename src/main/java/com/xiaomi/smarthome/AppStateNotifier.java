package com.xiaomi.smarthome;

/**
 * The application's shared state notifier, handed out by CommonApplication.getStateNotifier().
 */
public class AppStateNotifier {
}
