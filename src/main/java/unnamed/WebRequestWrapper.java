/*
 * Wraps a WebResourceRequest and forwards every method to it, except getUrl, which goes through
 * the ActivityHolder. The holder is kept alongside so the URL can pass through it.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.bytedance.topgo.base.ActivityHolder;

import java.util.Map;

public final class WebRequestWrapper implements WebResourceRequest {
    public final ActivityHolder handler;
    public final WebResourceRequest request;

    public WebRequestWrapper(ActivityHolder activityHolder, WebResourceRequest webResourceRequest) {
        this.handler = activityHolder;
        this.request = webResourceRequest;
    }

    @Override
    public final String getMethod() {
        return this.request.getMethod();
    }

    @Override
    public final Map getRequestHeaders() {
        return this.request.getRequestHeaders();
    }

    @Override
    public final Uri getUrl() {
        // Builds a new Uri by parsing the string form of the wrapped URL. The getClass call does
        // nothing with its result, but it throws NullPointerException when the holder is null.
        ActivityHolder activityHolder = this.handler;
        String string = this.request.getUrl().toString();
        activityHolder.getClass();
        return Uri.parse(string);
    }

    @Override
    public final boolean hasGesture() {
        return this.request.hasGesture();
    }

    @Override
    public final boolean isForMainFrame() {
        return this.request.isForMainFrame();
    }

    @Override
    public final boolean isRedirect() {
        return this.request.isRedirect();
    }
}
