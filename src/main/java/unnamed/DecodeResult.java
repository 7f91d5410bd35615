/*
 * Three roles (R8 merged):
 * - the view binding of the camera permission tips (inflate): first the root LinearLayout, second
 *   the description, third the title;
 * - the scanner's inactivity timer (new DecodeResult(activity)): first its scheduler, second the
 *   activity, third the pending close; onActivity restarts the countdown that closes a scanner left
 *   without a result for five minutes. The owner cancels third and shuts first down when it goes;
 * - a list screen's load-state layout (new DecodeResult(container, retry));
 * - the binding of an MFA type row (new DecodeResult(21, root, typeText, divider)).
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DecodeResult {
    /** The load-state layout of a list screen (new DecodeResult(container, retry)): its container. */
    public Object stateContainer;
    /** The MFA type row (new DecodeResult(21, root, typeText, divider)): the type text and the divider; first is the root. */
    public Object firstView;
    public Object secondView;

    public DecodeResult(int kind, Object root, Object firstView, Object secondView) {
        this.first = root;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    private static final long INACTIVITY_DELAY_MINUTES = 5L;

    public Object first;
    public Object second;
    public Object third;

    public DecodeResult(Activity activity) {
        this.first = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ScannerInactivity");
            thread.setDaemon(true);
            return thread;
        });
        this.second = activity;
    }

    /** The load-state layout (country-code picker): first and stateContainer the container, second the retry button. */
    public DecodeResult(LinearLayout container, View retry) {
        this.first = container;
        this.second = retry;
        this.stateContainer = container;
    }

    private DecodeResult(LinearLayout root, TextView description, TextView title) {
        this.first = root;
        this.second = description;
        this.third = title;
    }

    public static DecodeResult inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_scan_permission_tips, null, false);
        TextView description = ViewBindings.findChildViewById(root, R.id.tv_permission_desc);
        TextView title = ViewBindings.findChildViewById(root, R.id.tv_permission_title);
        if (description == null || title == null) {
            throw new NullPointerException("Missing required view in dialog_scan_permission_tips");
        }
        return new DecodeResult((LinearLayout) root, description, title);
    }

    /** Something happened on the scanner: the five minutes start again. */
    public synchronized void onActivity() {
        ScheduledExecutorService scheduler = (ScheduledExecutorService) first;
        ScheduledFuture<?> pending = (ScheduledFuture<?>) third;
        if (pending != null) {
            pending.cancel(true);
            third = null;
        }
        if (scheduler.isShutdown()) {
            return;
        }
        Activity activity = (Activity) second;
        third = scheduler.schedule(() -> activity.runOnUiThread(activity::finish), INACTIVITY_DELAY_MINUTES, TimeUnit.MINUTES);
    }

    /** The check box of a confirm dialog's binding (ClickHandler 1 hands its state to the callback): second. */
    public Object getCheckBox() {
        return second;
    }
}
