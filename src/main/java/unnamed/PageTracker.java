/*
 * Tracks page views from activity lifecycle callbacks and reports them through EventReporter. On
 * resume a record is reported with duration -1, with the previously paused page as referrer, and
 * kept as the current page. On pause, a copy stamped with the pause time and elapsed duration is
 * reported and the current record is cleared. All state is static, so every instance shares it,
 * and the logic relies on the platform's create, start, resume, pause, stop order.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;

public final class PageTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * When this count falls to zero or below on stop, currentPageName is cleared.
     */
    public static int startedActivityCount;

    /**
     * Holds hashes of activities that are created but not yet resumed; the first resume or the
     * destroy removes each entry.
     */
    public static final HashSet<Integer> resumedActivityHashes;

    /**
     * The record reported at the last resume; it is null from a pause until the next resume.
     */
    public static PageRecord currentPageRecord;

    static {
        new HashMap<>();
        resumedActivityHashes = new HashSet<>(8);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        resumedActivityHashes.add(activity.hashCode());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        resumedActivityHashes.remove(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentPageRecord != null) {
            // The paused page's name becomes the referrer for the next resumed page.
            currentPageName = currentPageRecord.pageName;
            long time = System.currentTimeMillis();
            TrackRecord pageRecord = currentPageRecord;
            PageRecord recordClone = (PageRecord) pageRecord.clone();

            recordClone.setTimestamp(time);

            // Example: resumed at 10000 ms and paused at 12500 ms gives 2500. A zero or negative
            // difference, such as a pause in the same millisecond, is reported as 1000.
            long duration = time - pageRecord.timestamp;
            recordClone.duration = duration <= 0L ? 1000L : duration;

            EventReporter.report(recordClone);

            // Clearing the record means a second pause without a resume in between reports
            // nothing.
            currentPageRecord = null;
            if (activity != null) {
                activity.isChild();
            }
        }
    }

    /**
     * Name of the last paused page. It is null before any pause and after the started count
     * reaches zero.
     */
    public static String currentPageName;

    @Override
    public void onActivityResumed(Activity activity) {
        long time = System.currentTimeMillis();
        String name = activity.getClass().getName();
        // Read before this resume changes any state, so the referrer is the page paused just
        // before.
        String lastPageName = currentPageName;

        PageRecord pageRecord = new PageRecord();
        String lastSdkPageName = "";

        if (!TextUtils.isEmpty(lastSdkPageName)) {
            pageRecord.pageName = name + ":";
        } else {
            pageRecord.pageName = name;
        }
        pageRecord.setTimestamp(time);
        // -1 marks this as an entry record; the matching pause record carries the real duration.
        pageRecord.duration = -1;

        // With no previous page, as on the first screen or after all activities stopped, the
        // referrer is an empty string.
        pageRecord.referrerPage = lastPageName == null ? "" : lastPageName;
        EventReporter.report(pageRecord);

        currentPageRecord = pageRecord;

        // 1 when the activity was not freshly created before this resume
        pageRecord.returnFlag = !resumedActivityHashes.remove(activity.hashCode()) ? 1 : 0;
        Window window;
        if (!activity.isChild()) {
            window = activity.getWindow();
            if (window != null && window.getDecorView() != null) {
                window.getDecorView().hashCode();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedActivityCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (currentPageName != null) {
            --startedActivityCount;
            // Clearing the name here makes the next resumed page report an empty referrer.
            if (startedActivityCount <= 0) {
                currentPageName = null;
            }
        }
    }
}
