/*
 * The application Robolectric starts in place of TopGoApplication (it picks "Test" + the
 * manifest's application class when that class is on the class path): the Robolectric host has
 * no Android keystore, so the stand-in provider (host.InMemoryAndroidKeyStore) is installed
 * before the app starts, and what AppConfig holds in memory is dropped, as a new process starts
 * without it. Robolectric installs none of the manifest's content providers (its test
 * environment's installContentProviders is off), so they are installed here before the app's own
 * start, as Android does; the singletons androidx.startup's initializers made for an earlier
 * test's application (AppInitializer, WorkManager) are dropped first. Everything else is the
 * app's own start.
 */
package com.bytedance.topgo;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import host.InMemoryAndroidKeyStore;

public class TestTopGoApplication extends TopGoApplication {
    @Override
    public void onCreate() {
        InMemoryAndroidKeyStore.install();
        unnamed.AppConfig.reset();
        try {
            forget(AppInitializer.class, "sInstance");
            forget(WorkManagerImpl.class, "sDelegatedInstance");
            forget(WorkManagerImpl.class, "sDefaultInstance");
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void forget(Class<?> owner, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
