/*
 * Handles the app-upgrade flow for activities that extend this class: opening the store listing,
 * queuing a download job, showing a progress dialog and handing a downloaded APK to an installer.
 * installApk first shows the progress dialog, then queues UpgradeVersionService work carrying the
 * setting bean. performUploadProgress writes the percentage into that dialog as progress arrives,
 * and openAPKFile builds an InstallUtil and starts the install. mProgressDialog and mInstallUtil
 * hold the current dialog and installer so other code can reach them through the getters and
 * setters.
 */
package com.bytedance.topgo.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.service.UpgradeVersionService;
import com.volcengine.corplink.R;

import unnamed.InstallUtil;
import unnamed.IoProgressDialog;
import unnamed.ProgressDialogViews;
import unnamed.ScreenUtils;
import unnamed.SdkUtils;
import unnamed.UpgradeDismissListener;

public class UpgradeWrapperActivity extends BaseActivity {

    public static final int INITIAL_VALUE = 0;

    private final String TAG_UPGRADE = "UpgradeWrapperActivity";
    private IoProgressDialog mProgressDialog;
    private InstallUtil mInstallUtil;


    public final InstallUtil getMInstallUtil() {
        return this.mInstallUtil;
    }

    public final IoProgressDialog getMProgressDialog() {
        return this.mProgressDialog;
    }

    public final String getTAG_UPGRADE() {
        return this.TAG_UPGRADE;
    }

    /**
     * Tries the Play Store app first with a market URI limited to its package. If starting that
     * throws, for example when the app is absent, it opens the web listing for the same package
     * name instead.
     */
    public final void openMarket() {
        try {
            Intent intent =
                (new Intent("android.intent.action.VIEW")).setData(Uri.parse("market://details?id=" + this.getPackageName()));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } catch (Exception e) {
            Intent intent =
                (new Intent("android.intent.action.VIEW")).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }

    /**
     * showProgressDialog runs before params is checked, so the dialog is up even when params is
     * null and no work is queued. Enqueue errors are swallowed on their own, and the outer catch
     * logs errors from building the dialog or the intent.
     */
    public final void installApk(VpnSettingBean params) {
        try {
            this.showProgressDialog(true);
            if (params == null) {
                return;
            }

            Intent intent = new Intent(this, UpgradeVersionService.class);
            intent.setAction("upgrade");
            intent.putExtra("extra1", params);

            try {
                // Job id 1000 identifies this work to JobIntentService, which expects the same id
                // for every enqueue to one service.
                JobIntentService.enqueueWork(this, UpgradeVersionService.class, 1000, intent);
            } catch (Exception ignored) {
            }

        } catch (Exception e) {
            SdkUtils.logError(TAG_UPGRADE, "[-] failed to open upgrade", e);
        }
    }

    /**
     * The prompt text comes from the application context and the button text from ctx. The
     * InstallUtil is stored in mInstallUtil before install runs, so the field is set even if
     * install throws.
     */
    public final void openAPKFile(Activity ctx, String path) {
        SdkUtils.bracketTag(TAG_UPGRADE);
        try {
            String message = TopGoApplication.appContext.getString(R.string.unknown_source_apk_install_text);
            String store = ctx.getString(R.string.unknown_source_apk_install_button);
            final InstallUtil installUtil = new InstallUtil();
            installUtil.activity = ctx;
            installUtil.apkPath = path;
            installUtil.message = message;
            installUtil.buttonText =  store;
            this.mInstallUtil = installUtil;
            installUtil.install();
        } catch (Exception e) {
            SdkUtils.logError(TAG_UPGRADE, "[-] failed to install apk = " + path, e);
        }
    }

    /**
     * Sizes the dialog to 70% of the screen width; a 1080 px screen gives 756 px. Each call builds
     * a new dialog and replaces mProgressDialog. Required children are checked in turn, with id
     * holding the one being checked, so the exception names the missing view.
     */
    public final void showProgressDialog(boolean cancelable) {
        int width = ScreenUtils.getScreenWidth(TopGoApplication.appContext) * 7 / 10;
        String msg = null;

        final IoProgressDialog progressDialog = new IoProgressDialog(this, R.style.IOProgressDialog);
        progressDialog.activity = this;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_io_progress, null, false);

        int id = R.id.tv_progress;
        TextView tv_progress = ViewBindings.findChildViewById(view, id);
        TextView tv_tips;
        if (tv_progress != null) {
            id = R.id.tv_tips;
            tv_tips = ViewBindings.findChildViewById(view, id);
            if (tv_tips != null) {
                LinearLayout rootView = (LinearLayout) view;
                ProgressDialogViews viewBinding = new ProgressDialogViews(rootView, tv_progress, tv_tips);
                progressDialog.addContentView(rootView, new ViewGroup.LayoutParams(-2, -2));
                WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                lp.width = width;
                progressDialog.getWindow().setAttributes(lp);
                progressDialog.setContentView(rootView);
                // msg is left null, so the tips line is hidden.
                if (TextUtils.isEmpty(msg)) {
                    tv_tips.setVisibility(View.GONE);
                } else {
                    tv_tips.setVisibility(View.VISIBLE);
                    tv_tips.setText(msg);
                }

                progressDialog.binding = viewBinding;
                // Only false locks the dialog against cancelling; true leaves the dialog's default
                // cancel behaviour.
                if (!cancelable) {
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                progressDialog.getWindow().clearFlags(2);
                this.mProgressDialog = progressDialog;
                progressDialog.setOnDismissListener(new UpgradeDismissListener());
                IoProgressDialog dialog = this.mProgressDialog;
                if (dialog != null) {
                    dialog.show();
                }
                return;
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Clamps the value to 0..100 before formatting, so 120 shows 100% and -5 shows 0%. It does
     * nothing until a dialog with a binding exists.
     */
    public final void performUploadProgress(int percentage) {

        IoProgressDialog progressDialog = this.mProgressDialog;
        if (progressDialog != null) {
            if (percentage < 0) {
                percentage = 0;
            }

            if (percentage > 100) {
                percentage = 100;
            }

            ProgressDialogViews binding = progressDialog.binding;
            if (binding != null) {
                String text = progressDialog.getContext().getString(R.string.download_progress, percentage + "%");
                ((TextView) binding.progressText).setText(text);
            }
        }
    }

    public final void setMProgressDialog(IoProgressDialog iIoProgressDialog) {
        this.mProgressDialog = iIoProgressDialog;
    }

    public final void setMInstallUtil(InstallUtil iInstallUtil) {
        this.mInstallUtil = iInstallUtil;
    }
}
