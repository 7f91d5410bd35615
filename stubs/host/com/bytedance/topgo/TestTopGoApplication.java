/*
 * The application Robolectric starts in place of TopGoApplication (it picks "Test" + the
 * manifest's application class when that class is on the class path): the Robolectric host has
 * no Android keystore, so the stand-in provider (host.InMemoryAndroidKeyStore) is installed
 * before the app starts, and what AppConfig holds in memory is dropped, as a new process starts
 * without it. Everything else is the app's own start.
 */
package com.bytedance.topgo;

import host.InMemoryAndroidKeyStore;

public class TestTopGoApplication extends TopGoApplication {
    @Override
    public void onCreate() {
        InMemoryAndroidKeyStore.install();
        unnamed.AppConfig.reset();
        super.onCreate();
    }
}
