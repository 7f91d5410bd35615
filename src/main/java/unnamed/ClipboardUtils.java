/*
 * Puts text on the system clipboard (links, Wi-Fi accounts and passwords the user copies).
 * Toaster.copy/copyToClipboard callers point here.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.topgo.TopGoApplication;

public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) TopGoApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }
}
