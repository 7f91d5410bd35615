/*
 * Short toasts with the application context, posted to the main thread when called off it.
 * ToastUtil and the show/showToast/showToastRes/showShort/showText/showRes/showSuccess names point
 * here: show(resId), show(text), show(duration, text) with Toast.LENGTH_SHORT (0) or LENGTH_LONG.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.topgo.TopGoApplication;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(int resId) {
        show(Toast.LENGTH_SHORT, TopGoApplication.appContext.getString(resId));
    }

    public static void show(CharSequence text) {
        show(Toast.LENGTH_SHORT, text);
    }

    public static void show(int duration, CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(TopGoApplication.appContext, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(TopGoApplication.appContext, text, duration).show());
        }
    }
}
