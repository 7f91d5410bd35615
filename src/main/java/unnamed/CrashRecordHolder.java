/*
 * Bundles many unrelated roles into one class: each is chosen by the object a constructor or
 * getInstance puts in the single delegate field, and every method casts that field to the type its
 * role needs. The roles are counting crashes in an MMKV store, Reed–Solomon correction of whole or
 * interleaved codeword blocks, hashing a Long through a shared 8-byte buffer, and persisting DPoP
 * key records as bytes plus .created and .deleted marker files. Others forward event calls to a
 * ReverseListIterator or handle app bar insets, spinners, a Wi-Fi permission prompt and push
 * registration. Call only the methods of the role the holder was built for.
 */
package unnamed;

import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import apm.core.config.monitor.level.MonitorLevel;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.dpop.DpopKeyBackend;
import com.bytedance.topgo.base.dpop.DpopKeyError;
import com.bytedance.topgo.base.dpop.DpopKeyException;
import com.bytedance.topgo.base.dpop.DpopKeyState;
import com.bytedance.topgo.bean.WifiSettingBean;
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.LoadingIndicatorView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.JsonIOException;
import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.tencent.mmkv.MMKV;
import com.umeng.message.api.UPushRegisterCallback;
import com.volcengine.corplink.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public class CrashRecordHolder implements OnApplyWindowInsetsListener, ObjectConstructor, CostCallback, SpinnerEventsListener, PermissionCallback, UPushRegisterCallback, DigestUpdater, Glide.RequestOptionsFactory {

    public static final CrashRecordCache recordCache = CrashRecordCache.INSTANCE;
    public static volatile CrashRecordHolder fallbackInstance;
    public static CrashRecordHolder legacyInstance;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built holder published
     * by another thread.
     */
    public static volatile CrashRecordHolder instance;
    /**
     * Its type depends on the role, for example Type, Options, ByteBuffer, RingBuffer, MMKV, File,
     * AppBarLayout, EmployeeWifiPwdFragment or DropdownAdapter. A method called on a holder whose
     * delegate is of another type fails with ClassCastException at its cast.
     */
    public Object delegate;

    public CrashRecordHolder(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Double-checked locking: only a caller that still finds instance null while holding the class
     * lock builds the holder, with an empty CopyOnWriteArraySet as delegate. Later calls return it
     * without locking.
     */
    public static CrashRecordHolder getInstance() {
        if (instance == null) {
            synchronized (CrashRecordHolder.class) {
                if (instance == null) {
                    CrashRecordHolder holder = new CrashRecordHolder();
                    holder.delegate = new CopyOnWriteArraySet<>();
                    instance = holder;
                }
            }
        }
        return instance;
    }

    /**
     * Joins the main-thread flag, exception class, message and the top frame's class and method,
     * so repeats of one crash share a key. Example: IllegalStateException "boom" thrown on main
     * from com.a.B.run gives crash_info_true_java.lang.IllegalStateException_boom_com.a.Brun. A
     * null message appears as null, and an empty trace leaves the trailing underscore.
     */
    public static String buildCrashKey(Thread thread, Throwable throwable) {
        boolean isMain = "main".equals(thread.getName());
        StringBuilder sb = new StringBuilder();
        sb.append(isMain);
        sb.append("_");
        sb.append(throwable.getClass().getName());
        sb.append("_");
        sb.append(throwable.getMessage());
        sb.append("_");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
            sb.append(stackTrace[0].getClassName());
            sb.append(stackTrace[0].getMethodName());
        }
        return "crash_info_" + sb;
    }

    @Override
    public Object construct() {
        // Takes the first type argument of the generic type held in delegate, so EnumMap<Color,
        // String> yields new EnumMap(Color.class). A raw type, or a first argument that is not a
        // plain Class, throws JsonIOException.
        Type type = (Type) this.delegate;
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return new EnumMap((Class) argument);
            }
            throw new JsonIOException("Invalid EnumMap type: " + type.toString());
        }
        throw new JsonIOException("Invalid EnumMap type: " + type.toString());
    }

    /**
     * Puts the latest cost under MonitorLevel.LIGHT_WEIGHT in the ConcurrentHashMap held as the
     * binding's root, replacing any earlier value.
     */
    @Override
    public void onCost(long cost) {
        ((ConcurrentHashMap) ((ItemCountryCodeBinding) this.delegate).root).put(MonitorLevel.LIGHT_WEIGHT, Long.valueOf(cost));
    }

    @Override
    public RequestOptions build() {
        // Returns the Options given at construction, or a new default Options when delegate is
        // null.
        RequestOptions options = (RequestOptions) this.delegate;
        return options != null ? options : new RequestOptions();
    }

    /**
     * This and the other forwarders pass their arguments unchanged to the ReverseListIterator in
     * delegate and do nothing when it is null.
     */
    public void flushRecords() {
        ReverseListIterator reverseListIterator = (ReverseListIterator) this.delegate;
        if (reverseListIterator != null) {
            reverseListIterator.flushRecords();
        }
    }

    public void recordEvent(int firstId, EventTarget first, int secondId, EventTarget second, int flags, long timestamp) {
        ReverseListIterator reverseListIterator = (ReverseListIterator) this.delegate;
        if (reverseListIterator != null) {
            reverseListIterator.recordEvent(firstId, first, secondId, second, flags, timestamp);
        }
    }

    public void writeChunk(long timestamp, byte[] data, int offset, int length) {
        ReverseListIterator reverseListIterator = (ReverseListIterator) this.delegate;
        if (reverseListIterator != null) {
            reverseListIterator.writeChunk(timestamp, data, offset, length);
        }
    }

    public void recordNamedEvent(EventTarget target, String name, int flags, long timestamp) {
        ReverseListIterator reverseListIterator = (ReverseListIterator) this.delegate;
        if (reverseListIterator != null) {
            reverseListIterator.recordNamedEvent(target, name, flags, timestamp);
        }
    }

    @Override
    public void updateDigest(byte[] stateBytes, Object state, MessageDigest digest) {
        Long value = (Long) state;
        digest.update(stateBytes);
        // Locks the one shared buffer so concurrent digests cannot interleave. Resetting the
        // position to 0 makes putLong refill bytes 0 to 7 on every call; without it a second put
        // would overflow the 8-byte buffer. The long is fed in big-endian order after stateBytes.
        synchronized (((ByteBuffer) this.delegate)) {
            ((Buffer) this.delegate).position(0);
            digest.update(((ByteBuffer) this.delegate).putLong(value.longValue()).array());
        }
    }

    public void recordStringEvent(String name, int flags, long timestamp) {
        ReverseListIterator reverseListIterator = (ReverseListIterator) this.delegate;
        if (reverseListIterator != null) {
            reverseListIterator.recordStringEvent(name, flags, timestamp);
        }
    }

    /**
     * The selector picks the role. 6 gives the RingBuffer used by decodeReedSolomon, 12 a plain
     * object plus a main-looper Handler with MainHandlerCallback, and 13 the 8-byte ByteBuffer
     * reused by updateDigest. Any other value stores MMKV.mmkvWithID("safe_mode_crash"), which recordCrash
     * treats as an MMKV.
     */
    public CrashRecordHolder(int type) {
        switch (type) {
            case 6:
                this.delegate = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
                return;
            case 12:
                this.delegate = new Object();
                new Handler(Looper.getMainLooper(), new MainHandlerCallback(this, 1));
                return;
            case 13:
                this.delegate = ByteBuffer.allocate(8);
                return;
            default:
                this.delegate = MMKV.mmkvWithID("safe_mode_crash");
                return;
        }
    }

    // mode 0 corrects all codewords, 1 and 2 only the even or odd interleaved ones
    public void decodeReedSolomon(int offset, int dataCount, int ecCount, int mode, byte[] bytes) throws ChecksumException {
        // Example: dataCount 10, ecCount 6 and mode 1 give total 16 and divisor 2. The even
        // positions 0, 2 … 14 fill 8 codewords, which are decoded with 3 error-correction
        // codewords; mode 2 takes the odd positions instead. Masking with 255 turns signed bytes
        // into 0 to 255.
        int total = dataCount + ecCount;
        int divisor = mode == 0 ? 1 : 2;
        int size = total / divisor;
        int[] codewords = new int[size];
        for (int index = 0; index < total; index++) {
            if (mode == 0 || index % 2 == mode - 1) {
                codewords[index / divisor] = bytes[index + offset] & 255;
            }
        }
        // A decoding failure becomes ChecksumException before the write-back, so bytes stays
        // untouched.
        try {
            ((ReedSolomonDecoder) this.delegate).decode(codewords, ecCount / divisor);
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }
        // Only positions below dataCount are written back, so corrected error-correction symbols
        // are dropped. In the example, positions 0, 2 … 8 receive codewords 0 to 4.
        for (int index = 0; index < dataCount; index++) {
            if (mode == 0 || index % 2 == mode - 1) {
                bytes[index + offset] = (byte) codewords[index / divisor];
            }
        }
    }

    public CrashRecordHolder() {
    }

    public TrackingItem createTrackingItem(long timestamp, int first, int second) {
        ReverseListIterator reverseListIterator = (ReverseListIterator) this.delegate;
        if (reverseListIterator != null) {
            return reverseListIterator.createTrackingItem(timestamp, first, second);
        }
        return null;
    }

    /**
     * The delegate becomes the SharedPreferences file monitor_downgrade, where mode 0 is
     * MODE_PRIVATE.
     */
    public CrashRecordHolder(Application application) {
        if (this.delegate != null) {
            return;
        }
        synchronized (this) {
            if (this.delegate == null) {
                this.delegate = application.getSharedPreferences("monitor_downgrade", 0);
            }
        }
    }

    /**
     * Increments this crash's count and keeps two store-wide totals, writing all three in one
     * commit. Example: count 2, max 2 and total 5 become 3, 3 and 6; a max of 7 would stay 7.
     * Missing entries read as 0, so the first crash on an empty store writes 1, 1 and 1.
     */
    public void recordCrash(Thread thread, Throwable throwable) {
        String key = buildCrashKey(thread, throwable);
        int value = ((MMKV) this.delegate).getInt(key, 0);
        SdkUtils.logInfo("SafeModeCrashRecord", "get crash count=" + value);
        String key2 = buildCrashKey(thread, throwable);
        int count = value + 1;
        int maxCount = ((MMKV) this.delegate).getInt("max_crash_count", 0);
        SdkUtils.logInfo("SafeModeCrashRecord", "get max crash count=" + maxCount);
        if (count > maxCount) {
            maxCount = count;
        }
        int totalCount = ((MMKV) this.delegate).getInt("total_crash_count", 0);
        SdkUtils.logInfo("SafeModeCrashRecord", "get total crash count=" + totalCount);
        ((MMKV) this.delegate).putInt(key2, count).putInt("total_crash_count", totalCount + 1).putInt("max_crash_count", maxCount).commit();
    }

    /**
     * Reads the profile's bytes from the dpop_key_records store in the directory held in delegate
     * and cross-checks them against the marker files beside it. Returns null only when there are
     * no bytes and neither marker exists, which is a profile never saved.
     */
    public DpopKeyRecord loadDpopKey(StoredProfile ref) {
        try {
            File file = (File) this.delegate;
            MMKV openMmkv = StatusBarHelper.openMmkv(file, "dpop_key_records");
            byte[] data = openMmkv.decodeBytes(ref.storageKey());
            if (data == null) {
                // A marker without bytes matches a save that created its markers but stored
                // nothing, so recovery is demanded instead of reporting no key.
                if (new File(file, ref.storageKey() + ".created").exists() || new File(file, ref.storageKey() + ".deleted").exists()) {
                    throw new DpopKeyException(DpopKeyError.RECOVERY_REQUIRED);
                }
                return null;
            }
            DpopKeyRecord record;
            try {
                record = ColorSpanFactory.parseRecord(data);
                // Unparseable bytes, bytes for another profile, or a missing .created marker all
                // become RECOVERY_REQUIRED; the IllegalArgumentException only routes them into the
                // catch.
                if (!Intrinsics.areEqual(record.ref, ref) || !new File(file, ref.storageKey() + ".created").exists()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            } catch (Exception e) {
                throw new DpopKeyException(DpopKeyError.RECOVERY_REQUIRED);
            }
            // A .deleted marker overrides the stored state: a copy marked DELETED is returned
            // whatever the bytes say.
            if (new File(file, ref.storageKey() + ".deleted").exists()) {
                return DpopKeyRecord.copy(record, DpopKeyState.DELETED, null, null, 27);
            }
            return record;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Marker files are written before the bytes, so an interrupted save leaves a marker without
     * bytes, which loadDpopKey reports as RECOVERY_REQUIRED. A DELETED record also gets a .deleted
     * marker, which later loads apply.
     */
    public void saveDpopKey(DpopKeyRecord dpopKeyRecord) {
        try {
            String backendName;
            File directory = (File) this.delegate;
            StoredProfile storedProfile = dpopKeyRecord.ref;
            StatusBarHelper.createFileIfAbsent(new File(directory, storedProfile.storageKey() + ".created"));
            if (dpopKeyRecord.state == DpopKeyState.DELETED) {
                StatusBarHelper.createFileIfAbsent(new File(directory, storedProfile.storageKey() + ".deleted"));
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] byteArray;
            try {
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try {
                    // Layout: a leading int 1, then six strings in order: namespace, alias, keyId,
                    // state name, backend name and metadata.
                    dataOutputStream.writeInt(1);
                    String namespace = storedProfile.namespace;
                    String alias = storedProfile.alias;
                    String keyId = dpopKeyRecord.keyId;
                    DpopKeyState dpopKeyState = dpopKeyRecord.state;
                    DpopKeyBackend dpopKeyBackend = dpopKeyRecord.backend;
                    if (dpopKeyBackend != null) {
                        backendName = dpopKeyBackend.name();
                    } else {
                        backendName = null;
                    }
                    // A null backend is written as the empty string, so all six fields are always
                    // present.
                    if (backendName == null) {
                        backendName = "";
                    }
                    // writeUTF throws NullPointerException for a null string and
                    // UTFDataFormatException above 65535 encoded bytes. Namespace, alias, keyId
                    // and metadata must therefore be non-null and short.
                    for (String field : (List<String>) CollectionsKt.listOf(new String[]{namespace, alias, keyId, dpopKeyState.name(), backendName, dpopKeyRecord.metadata})) {
                        dataOutputStream.writeUTF(field);
                    }
                } catch (Throwable error) {
                    try {
                        throw error;
                    } catch (Throwable rethrown) {
                        // BitMasks.closeFinally receives the stream with the original error, and
                        // that original error is then rethrown. The byte stream below follows the
                        // same pattern.
                        CloseableKt.closeFinally(dataOutputStream, error);
                        throw rethrown;
                    }
                }
                dataOutputStream.close();
                byteArray = byteArrayOutputStream.toByteArray();
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(byteArrayOutputStream, error);
                    throw rethrown;
                }
            }
            byteArrayOutputStream.close();
            MMKV openMmkv = StatusBarHelper.openMmkv(directory, "dpop_key_records");
            // A false result when storing the bytes under the storage key is reported as
            // STORAGE_FAILURE.
            if (!openMmkv.encode(storedProfile.storageKey(), byteArray)) {
                throw new DpopKeyException(DpopKeyError.STORAGE_FAILURE);
            }
            openMmkv.sync();
            // The stored bytes are read back and compared byte for byte, so a write that reported
            // success but holds different data still fails.
            if (!Arrays.equals(byteArray, openMmkv.decodeBytes(storedProfile.storageKey()))) {
                throw new DpopKeyException(DpopKeyError.STORAGE_FAILURE);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Keeps the insets only when the app bar fits system windows and redraws on change
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        AppBarLayout appBarLayout = (AppBarLayout) this.delegate;
        WindowInsetsCompat newInsets;
        if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
            newInsets = windowInsetsCompat;
        } else {
            newInsets = null;
        }
        // Identical insets on a repeat dispatch skip the update and the relayout.
        if (!ObjectsCompat.equals(AppBarInsets.get(appBarLayout), newInsets)) {
            AppBarInsets.set(appBarLayout, newInsets);
            appBarLayout.setWillNotDraw(!(appBarLayout.getStatusBarForeground() != null && AppBarInsets.getTopInset(appBarLayout) > 0));
            appBarLayout.requestLayout();
        }
        // The incoming insets are returned as received, not consumed.
        return windowInsetsCompat;
    }

    @Override
    public void onFailure(String errCode, String errDesc) {
        SdkUtils.logInfo("PushInitHandlerImpl", "register failed! code:" + errCode + ",desc:" + errDesc);
    }

    @Override
    public void onPermissionAllowed() {
        // Runs when the permission prompt reports success. It closes the prompt, checks GPS,
        // switches the connect button to loading and starts a Wi-Fi connection with the account
        // and decrypted password. A null binding at any check ends in throwUninitialized for
        // mBinding.
        EmployeeWifiPwdFragment employeeWifiPwdFragment = (EmployeeWifiPwdFragment) this.delegate;
        Dialog dialog = employeeWifiPwdFragment.getPermissionDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // With GPS off, the fragment's onLocationDisabled takes over and nothing connects.
        if (!AppSupport.isGpsEnabled(employeeWifiPwdFragment.getActivity())) {
            employeeWifiPwdFragment.onLocationDisabled();
            return;
        }
        VpnCardBinding vpnCardBinding = employeeWifiPwdFragment.mBinding;
        if (vpnCardBinding != null) {
            // forceDisabled is set and the SSID field disabled for the attempt; the validation
            // branch below clears forceDisabled again.
            employeeWifiPwdFragment.forceDisabled = true;
            employeeWifiPwdFragment.setWifiNameStyle((AppCompatTextView) vpnCardBinding.ssidText, true);
            String string = employeeWifiPwdFragment.getString(R.string.employee_wifi_connecting);
            LoadingButton loadingButton = (LoadingButton) vpnCardBinding.connectButton;
            LoadingButtonBinding buttonBinding = loadingButton.binding;
            ((TextView) buttonBinding.title).setVisibility(View.GONE);
            // The title hides while the spinner and the connecting message show.
            LoadingIndicatorView loadingIndicatorView = (LoadingIndicatorView) buttonBinding.progress;
            loadingIndicatorView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) buttonBinding.message;
            textView.setVisibility(View.VISIBLE);
            textView.setText(string);
            // Resets the indicator's bookkeeping and cancels a pending hide, so a hide queued by
            // an earlier attempt cannot cut this one short.
            loadingIndicatorView.startTime = -1L;
            loadingIndicatorView.dismissed = false;
            loadingIndicatorView.removeCallbacks(loadingIndicatorView.delayedHide);
            // The postedShow flag keeps only one delayed show queued, 500 ms out.
            if (!loadingIndicatorView.postedShow) {
                loadingIndicatorView.postDelayed(loadingIndicatorView.delayedShow, 500L);
                loadingIndicatorView.postedShow = true;
            }
            ((FrameLayout) buttonBinding.rootView).setClickable(false);
            VpnCardBinding vpnCardBinding2 = employeeWifiPwdFragment.mBinding;
            if (vpnCardBinding2 != null) {
                String ssid = ((AppCompatTextView) vpnCardBinding2.ssidText).getText().toString();
                String account = employeeWifiPwdFragment.getSavedAccount();
                WifiSettingBean.EmployeeSetting employeeSetting = BaseFragment.getEmployeeSetting();
                String decryptPassword = employeeSetting != null ? employeeSetting.getDecryptPassword() : null;
                WifiSettingBean wifiSettingBean = employeeWifiPwdFragment.getWifiSetting();
                boolean enableClientMarkedAuth = wifiSettingBean != null ? wifiSettingBean.getEnableClientMarkedAuth() : false;
                try {
                    // SSID, account and password must all be non-empty. Otherwise forceDisabled is
                    // cleared, the SSID field state updated, connectedFail shown and loading
                    // stopped.
                    if (ssid.length() <= 0 || account == null || account.length() == 0 || decryptPassword == null || decryptPassword.length() <= 0) {
                        employeeWifiPwdFragment.forceDisabled = false;
                        VpnCardBinding vpnCardBinding3 = employeeWifiPwdFragment.mBinding;
                        if (vpnCardBinding3 != null) {
                            employeeWifiPwdFragment.setWifiNameStyle((AppCompatTextView) vpnCardBinding3.ssidText, false);
                            ToastUtils.show(R.string.connectedFail);
                            loadingButton.stopLoading();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    WifiSettingBean.EmployeeSetting.SSID selectedSsid = employeeWifiPwdFragment.getSelectedSsid();
                    boolean hidden = selectedSsid != null ? selectedSsid.isHide() : false;
                    // API level 30 and above use connectAndroidQ; older levels use
                    // WifiConnectHelper.doConnect with the fragment's resultHandler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WifiSettingBean.EmployeeSetting androidQSetting = BaseFragment.getEmployeeSetting();
                        // The client mark is computed only when the Wi-Fi setting enables
                        // client-marked auth; otherwise null is passed.
                        employeeWifiPwdFragment.connectAndroidQ(decryptPassword, ssid, account, androidQSetting != null ? androidQSetting.getTrustedServerNames() : null, hidden, enableClientMarkedAuth ? CommonUtils.getClientMark(TopGoApplication.instance.getApplicationContext()) : null);
                        return;
                    }
                    WifiConnectHelper wifiConnectHelper = employeeWifiPwdFragment.getWifiConnector();
                    if (wifiConnectHelper != null) {
                        RingBuffer ringBuffer = employeeWifiPwdFragment.getResultHandler();
                        WifiSettingBean.EmployeeSetting legacySetting = BaseFragment.getEmployeeSetting();
                        wifiConnectHelper.doConnect(ssid, account, decryptPassword, "", "", false, ringBuffer, legacySetting != null ? legacySetting.getTrustedServerNames() : null, null, hidden, null, enableClientMarkedAuth ? CommonUtils.getClientMark(TopGoApplication.instance.getApplicationContext()) : null);
                        return;
                    }
                    return;
                } catch (Throwable error) {
                    SdkUtils.logError("EmployeeWifiCertFragment", "wifi pwd connect error", error);
                    return;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        throw null;
    }

    @Override
    public void onPermissionDenied() {
        EmployeeWifiPwdFragment employeeWifiPwdFragment = (EmployeeWifiPwdFragment) this.delegate;
        Dialog dialog = employeeWifiPwdFragment.getPermissionDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        employeeWifiPwdFragment.onPermissionRefused();
    }

    /**
     * Both spinner callbacks flip the adapter's expanded flag and call notifyDataSetChanged so
     * every row rebinds.
     */
    @Override
    public void onSpinnerClosed() {
        DropdownAdapter adapter = (DropdownAdapter) this.delegate;
        adapter.expanded = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSpinnerOpened() {
        DropdownAdapter adapter = (DropdownAdapter) this.delegate;
        adapter.expanded = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Logs the token, then posts a DeviceTokenTask carrying it through TimeoutScheduler.
     */
    @Override
    public void onSuccess(String deviceToken) {
        SdkUtils.logInfo("PushInitHandlerImpl", "deviceToken: ".concat(deviceToken));
        TimeoutScheduler.post(new DeviceTokenTask(deviceToken, 1));
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unwrapped. The RuntimeException return type lets callers write throw
        // rethrow(t) so the path ends.
        throw (T) thrown;
    }
}
