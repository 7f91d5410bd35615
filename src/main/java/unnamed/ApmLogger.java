/*
 * Routes APM logging to the app log (SdkUtils). Info keeps the caller's tag with no throwable; errors always
 * use the tag APM-SDK and attach the throwable.
 */
package unnamed;

import android.content.Context;

public final class ApmLogger extends DefaultApmService
{
    @Override
    public final void logInfo(String tag, String message) {
        Context context = ApmUtils.appContext;
        SdkUtils.logInfo(tag, message);
    }

    @Override
    public final void logError(String message, Throwable error) {
        Context context = ApmUtils.appContext;
        SdkUtils.logError("APM-SDK", message, error);
    }

    public ApmLogger() {
        super(0);
    }
}
