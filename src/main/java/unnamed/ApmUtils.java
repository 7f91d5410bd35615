/*
 * Static helpers sharing process-wide state: the app context, a common-params map, a cache of JSON
 * objects keyed by Long, and a flag recording whether the file lock is held. Posting goes through
 * an IHttpService registered with ServiceLocator when one exists and falls back to
 * SimpleHttpClient otherwise. getDeviceParams fills a missing device_id from the cache.
 * tryAcquireFileLock guards a lock file in the APM directory so that only one holder proceeds.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.services.apm.api.HttpResponse;
import com.bytedance.services.apm.api.IHttpService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class ApmUtils {
    public static volatile Context appContext;
    public static HashMap commonParams;
    public static final ConcurrentHashMap cacheMap = new ConcurrentHashMap();
    public static volatile boolean lockAcquired = false;

    public static HttpResponse postRequest(String url, HashMap headers, byte[] body) {
        IHttpService iHttpService = ServiceLocator.getService(IHttpService.class);
        if (iHttpService != null) {
            return iHttpService.doPost(url, body, headers);
        }
        return SimpleHttpClient.post(url, headers, body);
    }

    public static HashMap getDeviceParams() {
        // commonParams must already be set, or this throws NullPointerException. Cached entries
        // are scanned in map iteration order, not insertion order.
        if (TextUtils.isEmpty((CharSequence) commonParams.get("device_id"))) {
            ConcurrentHashMap<Long, JSONObject> map = cacheMap;
            Iterator it = map.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                JSONObject json = map.get(((Long) it.next()));
                if (json != null) {
                    try {
                        // Only a value that parses as a long is copied: "abc" is skipped and the
                        // scan continues, while "12345" is stored and ends the loop.
                        Long.parseLong(json.optString("device_id"));
                        commonParams.put("device_id", json.optString("device_id"));
                        break;
                    } catch (Throwable unused) {
                    }
                }
            }
        }
        return commonParams;
    }

    /**
     * "First" means first in ConcurrentHashMap iteration order; an empty cache gives null.
     */
    public static JSONObject getFirstCachedJson() {
        synchronized (ApmUtils.class) {
            ConcurrentHashMap<Long, JSONObject> map = cacheMap;
            Iterator<Long> it = map.keySet().iterator();
            if (!it.hasNext()) {
                return null;
            }
            return map.get(it.next());
        }
    }

    /**
     * Once the lock is held, later calls return true without touching the file. A lock already
     * held elsewhere, or any I/O error, ends in the catch and returns false.
     */
    public static boolean tryAcquireFileLock() {
        synchronized (ApmUtils.class) {
            try {
                if (!lockAcquired) {
                    File file = new File(AppSupport.getApmDir(), "file.lock");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
                    if (channel != null) {
                        try {
                            lockAcquired = channel.tryLock().isValid();
                        } finally {
                            if (!lockAcquired) {
                                channel.close();
                            }
                        }
                    }
                    return lockAcquired;
                }
                return true;
            } catch (Throwable unused) {
                return false;
            }
        }
    }
}
