/*
 * Selects unexpired ".log" files from a directory listing and deletes expired files as a side
 * effect of the check. A file is expired when the number before its first underscore is a
 * millisecond timestamp at least seven days old.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

public final class ExpiredLogFileFilter implements FileFilter {
    public final ObjectHolder2 owner;

    public ExpiredLogFileFilter(ObjectHolder2 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File pathname) {
        String name = pathname.getName();
        String fileName = pathname.getName();
        boolean expired = false;
        try {
            // A name with no underscore, or a non-numeric prefix such as "app_x.log", leaves
            // expired false, because the check is skipped or parseLong throws into the empty
            // catch.
            int index = fileName.indexOf("_");
            // The name starts with a millisecond timestamp; files older than seven days are expired.
            if (index != -1 && System.currentTimeMillis() - Long.parseLong(fileName.substring(0, index)) >= 1000L * 60 * 60 * 24 * 7) {
                expired = true;
            } else {
                expired = false;
            }
            Context context = ApmUtils.appContext;
        } catch (Exception e) {
        }

        if (expired) {
            // The delete runs inside accept, so listing with this filter also prunes old files,
            // and an expired file is never returned, even one ending in ".log".
            StatusBarHelper.deleteQuietly(pathname);
            return false;
        }

        if (name.endsWith(".log")) {
            return true;
        }
        // Temporary files are not accepted either.
        name.endsWith(".tmp");
        return false;
    }
}
