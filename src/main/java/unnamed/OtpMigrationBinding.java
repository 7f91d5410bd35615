/*
 * View binding of activity_otp_migration: the export screen's tips, account list, export code
 * image and export button.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class OtpMigrationBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final ImageView qrImage;
    public final Button exportButton;

    private OtpMigrationBinding(LinearLayout rootView, RecyclerView recyclerView, ImageView qrImage, Button exportButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.qrImage = qrImage;
        this.exportButton = exportButton;
    }

    /**
     * Inflates activity_otp_migration with no parent and does not attach it, then binds it. If a
     * view is absent, bind throws.
     */
    public static OtpMigrationBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_otp_migration, null, false));
    }

    /**
     * Looks up the three views in a fixed order: list, code image, export button. The first lookup
     * that finds nothing stops the rest. id is set before each lookup, so the exception below
     * names the view that failed; a layout without iv_otp_migration_qr, for example, fails with
     * that resource's name.
     */
    public static OtpMigrationBinding bind(View view) {
        int id = R.id.rv_otp_migration;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.iv_otp_migration_qr;
            ImageView qrImage = ViewBindings.findChildViewById(view, id);
            if (qrImage != null) {
                id = R.id.btn_otp_migration_export;
                Button exportButton = ViewBindings.findChildViewById(view, id);
                if (exportButton != null) {
                    // Casts the layout's root to LinearLayout; any other root type fails here with
                    // a ClassCastException.
                    return new OtpMigrationBinding((LinearLayout) view, recyclerView, qrImage, exportButton);
                }
            }
        }
        // Reached only when a lookup returned null, so id still holds the resource id of that
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
