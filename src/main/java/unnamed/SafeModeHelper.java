package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.TreeSet;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.PushObserver;

public class SafeModeHelper implements kotlin.coroutines.CoroutineContext.Key, OaidProvider, com.bumptech.glide.load.model.FileLoader.FileOpener, MediaSourceInitializer, KeyframesSource, DiskCacheStore, PushObserver, TextEncoder, InstanceProvider {
    public static volatile boolean enabled;
    public static volatile boolean initialized;

    public static final SafeModeHelper PRIMARY = new SafeModeHelper(1);
    public static final SafeModeHelper SECONDARY = new SafeModeHelper(2);

    public final int mode;

    public SafeModeHelper(int mode) {
        this.mode = mode;
    }

    public static void createSafeModeFlag(Context context) {
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/safe_mode/");
            if (!file.exists()) {
                file.mkdirs();
            }
            String path =
                    file.getAbsolutePath() + "/launch_safe_mode.txt";
            file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
        }
    }

    // Packs three C40 values into two codewords.
    public static void writeNextTriplet(EncodingState state, StringBuilder sb) {
        int value = sb.charAt(0) * 1600 + sb.charAt(1) * '(' + sb.charAt(2) + 1;
        char[] tmpA = {(char) (value / 256), (char) (value % 256)};
        state.codewords.append(new String(tmpA));
        sb.delete(0, 3);
    }

    @Override
    public Object newInstance() {
        return new TreeSet();
    }

    @Override
    public OaidResult getOaid(Context context) {
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client != null) {
                BaseBundle bundle = client.call("getOAID", null, null);
                client.close();
                client = null;
                if (bundle != null) {
                    if (bundle.getInt("code", -1) == 0) {
                        OaidResult result = new OaidResult();
                        result.id = bundle.getString("id");
                        return result;
                    }
                    String message = bundle.getString("message");
                    if (!TextUtils.isEmpty(message) && message != null) {
                        Log.e("Logger", message);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (client != null) {
                client.close();
            }
            return null;
        }
    }

    @Override
    public boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    @Override
    public boolean hasValueChanged(float progress) {
        return false;
    }

    @Override
    public void close(Object data) throws IOException {
        ((ParcelFileDescriptor) data).close();
    }

    @Override
    public Class getDataClass() {
        return ParcelFileDescriptor.class;
    }

    @Override
    public Object open(File file) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file, 268435456);
    }

    @Override
    public File getFile(CacheEntryKey key) {
        return null;
    }

    @Override
    public float getEndProgress() {
        return 1.0f;
    }

    @Override
    public void putFile(CacheEntryKey key, CacheWriter writer) {
    }

    @Override
    public float getStartDelayProgress() {
        return 0.0f;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void encode(EncodingState state) {
        StringBuilder sb = new StringBuilder();
        while (state.hasMoreCharacters()) {
            char c = state.currentChar();
            state.pos = state.pos + 1;
            int count = encodeChar(c, sb);
            int length = (sb.length() / 3) * 2;
            int requiredSize = state.codewords.length() + length;
            state.updateSymbolInfo(requiredSize);
            int remaining = state.symbolInfo.getDataCapacity() - requiredSize;
            if (!state.hasMoreCharacters()) {
                StringBuilder sb2 = new StringBuilder();
                if (sb.length() % 3 == 2 && remaining != 2) {
                    int bufferLength = sb.length();
                    sb.delete(bufferLength - count, bufferLength);
                    state.pos--;
                    count = encodeChar(state.currentChar(), sb2);
                    state.symbolInfo = null;
                }
                while (sb.length() % 3 == 1) {
                    if (count > 3 || remaining != 1) {
                        int bufferLength = sb.length();
                        sb.delete(bufferLength - count, bufferLength);
                        state.pos--;
                        count = encodeChar(state.currentChar(), sb2);
                        state.symbolInfo = null;
                    } else {
                        break;
                    }
                }
                finishEncoding(state, sb);
                return;
            } else if (sb.length() % 3 == 0) {
                if (StateMarkers.lookAhead(state.message, state.pos, getEncodingMode()) != getEncodingMode()) {
                    state.newEncoding = 0;
                    finishEncoding(state, sb);
                    return;
                }
            }
        }
        finishEncoding(state, sb);
    }

    public void logError(String tag, String message) {
        if (StateMarkers.debugLogging) {
            Log.e(tag, message);
        }
    }

    public void logError(String tag, String message, Throwable throwable) {
        if (StateMarkers.debugLogging) {
            Log.e(tag, message, throwable);
        }
    }

    // Appends the C40 values for one character and returns how many were added.
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\u0003');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 44));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 51));
            return 1;
        }
        if (c < ' ') {
            sb.append('\0');
            sb.append(c);
            return 2;
        }
        if (c <= '/') {
            sb.append('\u0001');
            sb.append((char) (c - 33));
            return 2;
        }
        if (c <= '@') {
            sb.append('\u0001');
            sb.append((char) (c - 43));
            return 2;
        }
        if (c <= '_') {
            sb.append('\u0001');
            sb.append((char) (c - 69));
            return 2;
        }
        if (c <= '\u007f') {
            sb.append('\u0002');
            sb.append((char) (c - 96));
            return 2;
        }
        sb.append("\u0001\u001e");
        return encodeChar((char) (c - 128), sb) + 2;
    }

    public boolean isExtended() {
        return this instanceof ExtendedVariant;
    }

    public void getEdgePath(float f, float f2, float f3, com.google.android.material.shape.ShapePath pathBuilder) {
        pathBuilder.lineTo(f, 0.0f);
    }

    @Override
    public boolean onData(int streamId, okio.BufferedSource source, int byteCount, boolean last) throws IOException {
        source.skip(byteCount);
        return true;
    }

    @Override
    public boolean onHeaders(int streamId, List responseHeaders, boolean last) {
        return true;
    }

    @Override
    public boolean onRequest(int streamId, List requestHeaders) {
        return true;
    }

    @Override
    public void onReset(int streamId, ErrorCode errorCode) {
    }

    public int getEncodingMode() {
        return 1;
    }

    public GlobalState getInstance() {
        GlobalState state = GlobalState.instance;
        if (state == null) {
            synchronized (SafeModeHelper.class) {
                GlobalState state2 = GlobalState.instance;
                if (state2 == null) {
                    state2 = new GlobalState();
                    GlobalState.instance = state2;
                }
                state = state2;
            }
        }
        return state;
    }

    @Override
    public void initialize(MediaMetadataRetriever mediaMetadataRetriever, Object data) {
        mediaMetadataRetriever.setDataSource(((ParcelFileDescriptor) data).getFileDescriptor());
    }

    public void finishEncoding(EncodingState state, StringBuilder sb) {
        int length = (sb.length() / 3) * 2;
        int available = sb.length() % 3;
        int requiredSize = state.codewords.length() + length;
        state.updateSymbolInfo(requiredSize);
        int avail = state.symbolInfo.getDataCapacity() - requiredSize;
        if (available == 2) {
            sb.append('\0');
            while (sb.length() >= 3) {
                writeNextTriplet(state, sb);
            }
            if (state.hasMoreCharacters()) {
                state.writeCodeword('\u00fe');
            }
        } else if (avail == 1 && available == 1) {
            while (sb.length() >= 3) {
                writeNextTriplet(state, sb);
            }
            if (state.hasMoreCharacters()) {
                state.writeCodeword('\u00fe');
            }
            state.pos--;
        } else {
            if (available != 0) {
                throw new IllegalStateException("Unexpected case. Please report!");
            }
            while (sb.length() >= 3) {
                writeNextTriplet(state, sb);
            }
            if (avail > 0 || state.hasMoreCharacters()) {
                state.writeCodeword('\u00fe');
            }
        }
        state.newEncoding = 0;
    }

    // Returns true and resets the stored count when a crash was recorded.
    public boolean checkAndResetCrashCount(final Context context) {
        synchronized (this) {
            CrashRecordCache recordCache = CrashRecordCache.INSTANCE;
            MMKV mmkv = (MMKV) recordCache.get().mmkv;
            boolean crashRecorded = false;
            int maxCrashCount = mmkv.getInt("max_crash_count", 0);
            SdkUtils.logInfo("SafeModeCrashRecord", "get max crash count=" + maxCrashCount);
            if (maxCrashCount >= 1) {
                CrashRecordCache.Store holder = recordCache.get();
                try {
                    SharedPreferences.Editor editor = (MMKV) holder.mmkv;
                    editor.putInt("max_crash_count", 0).commit();
                } catch (Exception e) {
                }
                crashRecorded = true;
            }
            return crashRecorded;
        }
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 13:
                return "CpuAbnormalConfig{cpuHardWare='unknown', scene='default', cpuSpeed=0.0, smallCpuCoreTimePercent=0.0, middleCpuCoreTimePercent=0.0, BigCpuCoreTimePercent=0.0}";
            default:
                return super.toString();
        }
    }

    @Override
    public AnimationKeyframe getDefaultValue() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public boolean isScaled(float progress) {
        throw new IllegalStateException("not implemented");
    }
}
