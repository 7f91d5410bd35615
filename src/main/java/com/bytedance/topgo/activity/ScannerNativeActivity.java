/*
 * Runs the in-app QR scanner screen: it asks for the camera permission, drives a ZxingEntry that
 * holds the preview surface, camera, decoder thread, timer and beep player, and routes each
 * decoded text to another screen. onCreate builds the entry, onResume opens the camera and
 * prepares the beep, onPause releases the camera, and onDestroy also stops the decoder thread,
 * timer and player. Decode outcomes reach ZxingCallback, which is handed to ZxingEntry at
 * creation. The callback checks the from_page extra, then starts the matching activity or posts an
 * event, and finishes the screen. Permission handling shares a one-time tips dialog and a dialog
 * that leads to the app settings.
 */
package com.bytedance.topgo.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.PickVisualMediaRequestKt;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.activity.common.CommonWebviewActivity;
import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.base.zxing.view.ViewfinderView;
import com.bytedance.topgo.bean.GuestWifiRecordBean;
import com.bytedance.topgo.loginv2.activity.LoginV2ScanPCResultActivity;
import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.view.DialogUtils;
import com.volcengine.corplink.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import unnamed.AppSupport;
import unnamed.CameraHolder;
import unnamed.CaptureHandler;
import unnamed.CoroutineDispatchers;
import unnamed.DecodeResult;
import unnamed.DecoderThread;
import unnamed.DelayUtil;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.LogUtils;
import unnamed.OnPermissionGranted;
import unnamed.PermissionCallback;
import unnamed.PermissionHost;
import unnamed.PermissionResultCallback;
import unnamed.PermissionStore;
import unnamed.PermissionsListener;
import unnamed.QrCodeDecoder;
import unnamed.ReflectionHelper;
import unnamed.OtpAddEvent;
import unnamed.ScanResult;
import unnamed.ScanResultCallback;
import unnamed.ScannerLayoutListener;
import unnamed.SdkUtils;
import unnamed.StatusBarHelper;
import unnamed.ToastUtils;
import kotlin.Lazy;
import unnamed.ZxingEntry;
import unnamed.ScreenUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import unnamed.AppConfig;
import kotlin.text.StringsKt;

/**
 * onRequestPermissionsResult passes this activity to ToastUtils as the listener, which is how
 * onPermissionsGranted and onPermissionsDenied below are reached.
 */
public final class ScannerNativeActivity extends BaseActivity implements PermissionResultCallback, PermissionsListener {
    /**
     * Value of the from_page extra: add_otp limits accepted codes to OTP links, and
     * login_by_scan_pc changes the viewfinder label and hides the album button. It is null when
     * the extra is absent or reading it failed.
     */
    private String from;

    /**
     * Optional guest_info extra, forwarded to MainActivity with a guest Wi-Fi token scan. It stays
     * null if the extra is absent or the cast in onCreate throws, because that exception is
     * caught.
     */
    private GuestWifiRecordBean guestInfo;

    /**
     * Registered in onCreate; openAlbum throws the Kotlin uninitialized-property error if this is
     * still null.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    /**
     * Created by showPermissionTips and dismissed by the requestPermission callback on either
     * outcome; null until the tips are first shown.
     */
    private Dialog mPermissionTipsDialog;

    /**
     * Built once in onCreate; every lifecycle method null-checks it before use.
     */
    private ZxingEntry zxing;

    private final String TAG = "ScannerNativeActivity";
    /**
     * Only onActivityResult compares against this code to send a result to performPhotoPicker;
     * picks made through pickMedia come back through onImagePicked$lambda$2 instead.
     */
    private final int REQUEST_CODE_OPEN_ALBUM = 100;

    /**
     * The PermissionStore is built on the first getMPermissionSp call and reused afterwards; it
     * keeps the camera_tips_showed flag.
     */
    private final Lazy mPermissionSpDelegate = LazyKt.lazy(ScannerNativeActivity::createPermissionSp);

    /**
     * Holds the activity both strongly in ctx and through a weak reference; both handlers read
     * only the weak reference and return early when it is cleared or CoroutineDispatchers.isAlive
     * reports the activity is no longer usable.
     */
    public static final class ZxingCallback extends ScanResultCallback {

        private final ScannerNativeActivity ctx;

        private final WeakReference<ScannerNativeActivity> mActivityReference;

        private final String TAG;

        public ZxingCallback(ScannerNativeActivity context) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            this.ctx = context;
            this.mActivityReference = new WeakReference<>(context);
            this.TAG = "ScannerNativeActivity";
        }

        public final String getTAG() {
            return this.TAG;
        }

        /**
         * A failed decode shows a toast and closes the scanner.
         */
        @Override
        public void onFailed() {
            ScannerNativeActivity scannerNativeActivity = this.mActivityReference.get();
            if (scannerNativeActivity == null || !CoroutineDispatchers.isAlive(scannerNativeActivity)) {
                return;
            }
            ToastUtils.show(R.string.scan_cannot_decode);
            scannerNativeActivity.finish();
        }

        @Override
        public void onSuccess(ScanResult result) {
            Intrinsics.checkNotNullParameter(result, "result");
            SdkUtils.bracketTag(this.TAG);
            ScannerNativeActivity scannerNativeActivity = this.mActivityReference.get();
            if (scannerNativeActivity == null || !CoroutineDispatchers.isAlive(scannerNativeActivity)) {
                return;
            }
            if ("add_otp".equals(scannerNativeActivity.from)) {
                String resultText = result.text;
                Intrinsics.checkNotNull(resultText);
                if (!StringsKt.startsWith(resultText, "otpauth://", false) && !StringsKt.startsWith(resultText, "otpauth-migration://", false)) {
                    ToastUtils.show(R.string.otp_not_support);
                    return;
                }
            }
            // runOnUiThread runs the routing at once when already on the main thread and otherwise
            // posts it there, because the routing starts activities and finishes the screen.
            final String resultText2 = result.text;
            scannerNativeActivity.runOnUiThread(() -> onSuccess$lambda$0(resultText2, scannerNativeActivity, this));
        }

        // Routes the decoded text to the page that handles its scheme or host.
        private static final void onSuccess$lambda$0(String code, ScannerNativeActivity activity, ZxingCallback callback) {
            // A null decoded text throws here rather than being routed.
            Intrinsics.checkNotNull(code);
            if (!StringsKt.startsWith(code, "https://", false) && !StringsKt.startsWith(code, "http://", false)) {
                if (StringsKt.startsWith(code, "otpauth://", false)) {
                    // OTP links go out as an EventBus event tagged otp_add or otp_migration for
                    // whichever subscriber adds them; the scanner itself only closes.
                    OtpAddEvent event = new OtpAddEvent(code, "otp_add");
                    EventBus.getDefault().post(event);
                    activity.finish();
                } else if (StringsKt.startsWith(code, "otpauth-migration://", false)) {
                    OtpAddEvent event = new OtpAddEvent(code, "otp_migration");
                    EventBus.getDefault().post(event);
                    activity.finish();
                } else if (StringsKt.startsWith(code, "corplink://activate", false)) {
                    // The activate link is returned to the caller as the activate_url extra with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("activate_url", code);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                } else if (StringsKt.startsWith(code, "corplink://cast_activate", false)) {
                    Intent intent = new Intent(activity, CastActivateActivity.class);
                    // The sn, mac and name query parameters are copied as they are; any missing
                    // one is passed on as a null extra.
                    Uri uri = Uri.parse(code);
                    String sn = uri.getQueryParameter("sn");
                    String mac = uri.getQueryParameter("mac");
                    String name = uri.getQueryParameter("name");
                    intent.putExtra("device_sn", sn);
                    intent.putExtra("device_mac", mac);
                    intent.putExtra("device_name", name);
                    activity.startActivity(intent);
                } else if (StringsKt.startsWith(code, "corplink://mobile_auth", false)) {
                    // When the lgn flag is set, only the repeat-login toast is shown; the screen
                    // still finishes at the end like every other route.
                    if (AppConfig.getBoolean("lgn")) {
                        ToastUtils.show(R.string.login_v2_scan_pc_failed_repeat);
                    } else {
                        try {
                            // A parse or launch error is only logged, and the scanner still closes
                            // afterwards.
                            Uri uri = Uri.parse(code);
                            String token = uri.getQueryParameter("token");
                            String corpCode = uri.getQueryParameter("corp_code");
                            Intent intent = new Intent(activity, LoginV2ScanPCResultActivity.class);
                            intent.putExtra("token", token);
                            intent.putExtra("corp_code", corpCode);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            SdkUtils.logError(callback.TAG, "parse mobile auth url error", e);
                        }
                    }
                } else {
                    // Any other scheme hands the raw text to ScannerUnknowActivity.
                    Intent intent = new Intent(activity, ScannerUnknowActivity.class);
                    intent.putExtra("code", code);
                    activity.startActivity(intent);
                }
            } else {
                Uri uri = Uri.parse(code);
                if (Intrinsics.areEqual(TopGoHost.getOnlineDomain(), uri.getHost()) && "/api/token/verify/view".equals(uri.getPath())) {
                    String token = uri.getQueryParameter("token");
                    Intent intent = new Intent(activity, LoginScanResultActivity.class);
                    intent.putExtra("token", token);
                    activity.startActivity(intent);
                } else if (Intrinsics.areEqual(TopGoHost.getOnlineDomain(), uri.getHost())
                        && "/api/v1/wifi/guest/token/verify".equals(uri.getPath())) {
                    // Guest Wi-Fi token links go to MainActivity; guest_info is attached only when
                    // it was passed to this screen.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("guest_token", uri.getQueryParameter("token"));
                    GuestWifiRecordBean bean = activity.guestInfo;
                    if (bean != null) {
                        intent.putExtra("guest_info", bean);
                    }
                    activity.startActivity(intent);
                } else if (Intrinsics.areEqual(Uri.parse("").getHost(), uri.getHost()) && "/API/VertifyImgQR".equals(uri.getPath())) {
                    // The qr parameter is passed as token to an activity named by a string
                    // component. A failure to start it is caught and logged.
                    String qr = uri.getQueryParameter("qr");
                    SdkUtils.bracketTag(callback.TAG);
                    try {
                        ComponentName name = new ComponentName(TopGoApplication.instance.getPackageName(),
                                "com.bytedance.topgo.activity.MiScanLoginConfirmActivity");
                        Intent intent = new Intent();
                        intent.setComponent(name);
                        intent.putExtra("token", qr);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        SdkUtils.logError(callback.TAG, "jump mi scan login page error", e);
                    }
                } else {
                    // Every other web link opens in the common web view with the title scan.
                    Intent intent = new Intent(activity, CommonWebviewActivity.class);
                    intent.putExtra("title", "scan");
                    intent.putExtra("url", code);
                    intent.putExtra("from_splash", false);
                    activity.startActivity(intent);
                }
            }
            // Every route that passes the add_otp check ends here, so the scanner always closes
            // after routing. This includes the branches above that already called finish.
            activity.finish();
        }
    }

    /**
     * The first call creates the store through the lazy delegate; later calls return the same
     * instance.
     */
    private final PermissionStore getMPermissionSp() {
        return (PermissionStore) this.mPermissionSpDelegate.getValue();
    }

    private static final PermissionStore createPermissionSp() {
        return new PermissionStore();
    }

    /**
     * On API 33 and above it checks READ_MEDIA_IMAGES, and below that READ_EXTERNAL_STORAGE, using
     * the application context.
     */
    private final boolean hasAlbumPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ToastUtils.hasPermission(TopGoApplication.instance.getApplicationContext(), "android.permission.READ_MEDIA_IMAGES") : ToastUtils.hasPermission(TopGoApplication.instance.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Result handler for pickMedia. The photo picker yields a null uri when it closes without a
     * choice, and that case gets the same cannot-find-file toast as an image that fails to decode.
     * A decoded bitmap goes to ZxingEntry.decodeBitmap, whose outcome comes back through the
     * entry's result callback.
     */
    public static final void onImagePicked$lambda$2(ScannerNativeActivity scannerNativeActivity, Uri uri) {
        Bitmap bitmap;
        if (uri != null) {
            bitmap = DensityUtils.decodeBitmap(TopGoApplication.instance.getApplicationContext(), uri);
            SdkUtils.bracketTag(scannerNativeActivity.TAG);
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            scannerNativeActivity.showToast(scannerNativeActivity.getString(R.string.scan_cannot_find_file));
            return;
        }
        ZxingEntry entry = scannerNativeActivity.zxing;
        if (entry != null) {
            entry.decodeBitmap(bitmap);
        }
    }

    /**
     * Also called from the album button. It opens the system photo picker limited to images.
     */
    @OnPermissionGranted(1001)
    private final void openAlbum() {
        ActivityResultLauncher<PickVisualMediaRequest> activityResultLauncher = this.pickMedia;
        if (activityResultLauncher != null) {
            activityResultLauncher.launch(PickVisualMediaRequestKt.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pickMedia");
            throw null;
        }
    }

    /**
     * Turns an activity-result intent into a bitmap and feeds it to the decoder. On API 29 and
     * above only the intent's data uri is used. Below that, a file path is resolved and decoded
     * with BitmapFactory.
     */
    private final void performPhotoPicker(Intent intent) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    bitmap = DensityUtils.decodeBitmap(TopGoApplication.instance.getApplicationContext(), data);
                }
            }
        } else {
            // Resolve a file path from the intent: a file:// uri directly, otherwise via the stream extra.
            String path = null;
            Uri data = null;
            boolean resolved = false;
            // A null intent makes getData throw. The error is logged, data stays null, and
            // resolution moves on to the fallback below.
            try {
                data = intent.getData();
                if ("file".equalsIgnoreCase(data.getScheme())) {
                    path = data.getPath();
                    resolved = true;
                }
            } catch (Exception e) {
                SdkUtils.logError("tv", "[-] failed to parse path from intent 1", e);
            }
            if (!resolved) {
                // The fallback uses the STREAM extra only when no data uri was found, then asks
                // DelayUtil.getPath for a path; any exception leaves path null.
                try {
                    if (data == null) {
                        try {
                            data = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                        } catch (Exception e) {
                            SdkUtils.logError("tv", "[-] failed to parse path from intent 2", e);
                        }
                    }
                    path = DelayUtil.getPath(this, data);
                } catch (Exception e) {
                    SdkUtils.logError("tv", "[-] failed to parse path from intent 10", e);
                    path = null;
                }
            }
            // A null or empty path leaves the bitmap null, which ends in the toast below.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(path)) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        // Both API branches meet here: without a bitmap the user gets a toast and nothing is
        // decoded.
        if (bitmap == null) {
            showToast(getString(R.string.scan_cannot_find_file));
            return;
        }
        ZxingEntry entry = this.zxing;
        if (entry != null) {
            entry.decodeBitmap(bitmap);
        }
    }

    /**
     * The confirm button, labelled with the open-permission text, takes the user to this app's
     * system settings page through AppSupport.openAppSettings.
     */
    private final void showPermissionDeniedDialog(String content, String title) {
        DialogUtils.showConfirmDialog(this, content, title, getString(R.string.mfa_push_permission_open), true,
                (dialog, which) -> showPermissionDeniedDialog$lambda$4(this, dialog, which));
    }

    public static final void showPermissionDeniedDialog$lambda$4(ScannerNativeActivity scannerNativeActivity, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(dialogInterface, "<unused var>");
        AppSupport.openAppSettings(scannerNativeActivity);
    }

    /**
     * Each call builds a new dialog and replaces the field, so only the latest one can be
     * dismissed later. The dialog sits at the top of the window on a transparent background.
     */
    private final void showPermissionTips(String title, String content) {
        this.mPermissionTipsDialog = new Dialog(this, R.style.AlertDialog);
        // The binding's first view is the root, third shows the title and second shows the
        // content, as they are used here.
        DecodeResult binding = DecodeResult.inflate(LayoutInflater.from(this));
        ((TextView) binding.third).setText(title);
        ((TextView) binding.second).setText(content);
        Dialog dialog = this.mPermissionTipsDialog;
        if (dialog != null) {
            dialog.setContentView((LinearLayout) binding.first, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Dialog dialog2 = this.mPermissionTipsDialog;
        if (dialog2 != null) {
            Window window = dialog2.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.TOP);
                // The width is the screen width minus 32 dp on each call. For example, if dp2px
                // gives 96 for 32 on a 1080-pixel screen, the width is 984 pixels, and the top
                // offset is whatever dp2px gives for 28.
                attributes.width = ScreenUtils.getScreenWidth(TopGoApplication.instance) - DensityUtils.dp2px(TopGoApplication.instance, 32);
                attributes.y = DensityUtils.dp2px(TopGoApplication.instance, 28);
                window.setAttributes(attributes);
            }
        }
        Dialog dialog3 = this.mPermissionTipsDialog;
        if (dialog3 != null) {
            dialog3.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && this.REQUEST_CODE_OPEN_ALBUM == requestCode) {
            performPhotoPicker(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Reading the extras is guarded so that a bad guest_info value leaves from and guestInfo
        // null instead of crashing the screen.
        try {
            this.from = getIntent().getStringExtra("from_page");
            this.guestInfo = (GuestWifiRecordBean) getIntent().getSerializableExtra("guest_info");
        } catch (Exception e) {
            SdkUtils.logError("ScannerNativeActivity", "get extra err", e);
        }
        // The Activity Result API needs launchers registered before the activity reaches STARTED,
        // which is why registration happens here in onCreate.
        this.pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onImagePicked$lambda$2(this, uri));
        StatusBarHelper.makeStatusBarTransparent(this);
        StatusBarHelper.setStatusBarAlpha(this, 112);
        StatusBarHelper.setLightStatusBar(this);
        setToolbar(getString(R.string.function_common_scan), false);
        // The callback and the entry are linked both ways: the entry reports decodes to the
        // callback, and setEntry gives the callback the entry.
        ZxingCallback callback = new ZxingCallback(this);
        this.zxing = new ZxingEntry(this, getWindow().getDecorView().findViewById(android.R.id.content), callback);
        callback.setEntry(this.zxing);
        ZxingEntry entry = this.zxing;
        if (entry != null) {
            // Set up the shared camera holder, the flash button and the viewfinder.
            ScannerNativeActivity host = entry.activity;
            Context applicationContext = host.getApplicationContext();
            // CameraHolder is a process-wide singleton built once from the application context and
            // reused by later scanner instances.
            if (CameraHolder.instance == null) {
                CameraHolder.instance = new CameraHolder(applicationContext);
            }
            View rootView = entry.rootView;
            entry.flashButton = (ImageButton) rootView.findViewById(R.id.btn_flash);
            entry.flashButton.setOnClickListener(entry.flashClickListener);
            entry.flashOn = false;
            entry.viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_content);
            StatusBarHelper.init(TopGoApplication.instance);
            SdkUtils.bracketTag("ZxingEntry");
            entry.hasSurface = false;
            // Timer state for the entry. onDestroy later cancels its scheduled future and shuts
            // down its executor.
            entry.timer = new DecodeResult(host);
        }
        // The permission request runs only after the entry is fully set up.
        requestPermission();
        ((ImageView) findViewById(R.id.iv_album)).setOnClickListener(view -> onAlbumButtonClick$lambda$5(this, view));
        // The PC-login mode swaps the viewfinder label for a tip that includes the app name and
        // hides the album button.
        if ("login_by_scan_pc".equals(this.from)) {
            ((ViewfinderView) findViewById(R.id.viewfinder_content)).setLabelText(getString(R.string.login_v2_scan_pc_tips, getString(com.umeng.umzid.R.string.app_name)));
            ((ImageView) findViewById(R.id.iv_album)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        ZxingEntry entry = this.zxing;
        if (entry != null) {
            CaptureHandler handler = entry.captureHandler;
            if (handler != null) {
                handler.stop();
                entry.captureHandler = null;
            }
            QrCodeDecoder qrCodeDecoderHandler = entry.decodeHandler;
            if (qrCodeDecoderHandler != null) {
                DecoderThread decoderThread = (DecoderThread) qrCodeDecoderHandler.decodeThread;
                // A quit message to the decoder thread's handler asks it to stop, and join waits
                // until it has ended; an interrupt during the wait is ignored.
                Message.obtain(decoderThread.getDecoder(), R.id.quit).sendToTarget();
                try {
                    decoderThread.join();
                } catch (InterruptedException unused) {
                }
                // Clears any success or failure messages still queued, so none are delivered after
                // teardown.
                qrCodeDecoderHandler.removeMessages(R.id.decode_succeeded);
                qrCodeDecoderHandler.removeMessages(R.id.decode_failed);
                entry.decodeHandler = null;
            }
            // This relies on CameraHolder.instance having been created in onCreate.
            CameraHolder cameraHolder = CameraHolder.instance;
            if (cameraHolder.camera != null) {
                // Turn the torch off before releasing the camera.
                Object target = ReflectionHelper.target;
                if (target != null) {
                    ReflectionHelper.invoke(ReflectionHelper.method, target, new Object[]{Boolean.FALSE});
                }
                cameraHolder.camera.release();
                cameraHolder.camera = null;
            }
            DecodeResult timer = entry.timer;
            // The pending scheduled task is cancelled with interruption before its executor is
            // shut down.
            Future future = (ScheduledFuture) timer.third;
            if (future != null) {
                future.cancel(true);
                timer.third = null;
            }
            ((ScheduledExecutorService) timer.first).shutdown();
            if (entry.mediaPlayer != null) {
                entry.mediaPlayer.release();
                entry.mediaPlayer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ZxingEntry entry = this.zxing;
        if (entry != null) {
            CaptureHandler handler = entry.captureHandler;
            if (handler != null) {
                handler.stop();
                entry.captureHandler = null;
            }
            CameraHolder cameraHolder = CameraHolder.instance;
            if (cameraHolder.camera != null) {
                Object target = ReflectionHelper.target;
                if (target != null) {
                    ReflectionHelper.invoke(ReflectionHelper.method, target, new Object[]{Boolean.FALSE});
                }
                cameraHolder.camera.release();
                cameraHolder.camera = null;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Intrinsics.checkNotNullParameter(perms, "perms");
        SdkUtils.logInfo(this.TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        PermissionHost host = PermissionHost.of(this);
        for (String permission : perms) {
            if (host.shouldShowRationale(permission)) {
                continue;
            }
            if (!perms.contains("android.permission.CAMERA")) {
                String content = getString(R.string.scan_permission_read_storage_desc);
                Intrinsics.checkNotNullExpressionValue(content, "getString(...)");
                String title = getString(R.string.scan_permission_read_storage_title);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                showPermissionDeniedDialog(content, title);
            }
            break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intrinsics.checkNotNullParameter(perms, "perms");
        SdkUtils.logInfo(this.TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        SdkUtils.logDebug(this.TAG, "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        SdkUtils.logDebug(this.TAG, "onRationaleDenied:" + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ToastUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ZxingEntry entry = this.zxing;
        if (entry != null) {
            entry.surfaceView = (SurfaceView) entry.rootView.findViewById(R.id.scanner_view);
            entry.surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ScannerLayoutListener(entry, 1));
            SurfaceHolder holder = entry.surfaceView.getHolder();
            if (entry.hasSurface) {
                entry.initCamera(holder);
            } else {
                holder.addCallback(entry);
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            // The beep is turned off whenever the ringer mode is silent or vibrate.
            entry.playBeep = true;
            ScannerNativeActivity scannerNativeActivity = entry.activity;
            if (((AudioManager) scannerNativeActivity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                entry.playBeep = false;
            }
            // Prepare the beep sound only when the ringer is in normal mode.
            if (entry.playBeep && entry.mediaPlayer == null) {
                scannerNativeActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                entry.mediaPlayer = new MediaPlayer();
                entry.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                entry.mediaPlayer.setOnCompletionListener(entry.beepListener);
                // The raw beep resource is opened as a file descriptor, set as the data source,
                // closed, and played at one tenth volume. An IOException releases the player and
                // sets it back to null, so the screen stays silent.
                AssetFileDescriptor descriptor = scannerNativeActivity.getResources().openRawResourceFd(R.raw.beep);
                try {
                    entry.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    entry.mediaPlayer.setVolume(0.1f, 0.1f);
                    entry.mediaPlayer.prepare();
                } catch (IOException unused) {
                    entry.mediaPlayer.release();
                    entry.mediaPlayer = null;
                }
            }
            // Marks the entry active once the camera and beep setup is done.
            entry.active = true;
        }
    }

    public final int getREQUEST_CODE_OPEN_ALBUM() {
        return this.REQUEST_CODE_OPEN_ALBUM;
    }

    /**
     * The album button goes straight to openAlbum, which launches the photo picker.
     */
    public static final void onAlbumButtonClick$lambda$5(ScannerNativeActivity scannerNativeActivity, View view) {
        scannerNativeActivity.openAlbum();
    }

    /**
     * Both outcomes dismiss the tips dialog if it exists; a denial then shows the camera settings
     * dialog.
     */
    public final void requestPermission() {
        checkPermission(new PermissionCallback() {
            @Override
            public void onPermissionAllowed() {
                Dialog dialog = ScannerNativeActivity.this.mPermissionTipsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onPermissionDenied() {
                Dialog dialog = ScannerNativeActivity.this.mPermissionTipsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                ScannerNativeActivity scannerNativeActivity = ScannerNativeActivity.this;
                String content = scannerNativeActivity.getString(R.string.scan_permission_camera_desc);
                Intrinsics.checkNotNullExpressionValue(content, "getString(...)");
                String title = ScannerNativeActivity.this.getString(R.string.scan_permission_camera_title);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                scannerNativeActivity.showPermissionDeniedDialog(content, title);
            }
        });
    }

    /**
     * When CAMERA is already granted, the callback runs at once, with no tips and no request.
     */
    public final void checkPermission(PermissionCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (AppSupport.hasPermission(this, "android.permission.CAMERA")) {
            callback.onPermissionAllowed();
            return;
        }
        // Reads whether the system would show a rationale; that value and the camera_tips_showed
        // flag decide whether the tips dialog appears.
        boolean shouldShowRationale = shouldShowRequestPermissionRationale("android.permission.CAMERA");
        SdkUtils.logInfo(this.TAG, "shouldShowRequestPermissionRationale = " + shouldShowRationale);
        // The camera tips are shown only once, before the first system prompt.
        if (!shouldShowRationale && !getMPermissionSp().store.decodeBool("camera_tips_showed")) {
            getMPermissionSp().store.putBoolean("camera_tips_showed", true);
            String title = getString(R.string.permission_camera_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            String content = getString(R.string.permission_camera_desc);
            Intrinsics.checkNotNullExpressionValue(content, "getString(...)");
            showPermissionTips(title, content);
        }
        // The callback is stored in AppSupport's static field as well as passed along, and the
        // request uses code 1100.
        AppSupport.permissionCallback = callback;
        AppSupport.requestPermissionOrRun(this, "android.permission.CAMERA", 1100, callback);
    }
}
