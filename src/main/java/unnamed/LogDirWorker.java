/*
 * Started by GLogger on the first log line of each day: walks the log folder (dirName under the
 * external cache dir) and deletes day files older than KEEP_DAYS, so the logs don't grow without
 * end. The files it removed are listed in entries.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public final class LogDirWorker extends Thread {
    public static final int KEEP_DAYS = 7;

    public ArrayList<File> entries;
    public Context context;
    public String dirName;

    public LogDirWorker() {
        super("LogDirWorker");
        setDaemon(true);
    }

    @Override
    public void run() {
        if (context == null || dirName == null) {
            return;
        }
        File root = new File(context.getExternalCacheDir(), dirName);
        long cutoff = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600_000L;
        removeOld(root, cutoff);
    }

    private void removeOld(File dir, long cutoff) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                removeOld(file, cutoff);
            } else if (file.lastModified() < cutoff && file.delete()) {
                if (entries != null) {
                    entries.add(file);
                }
            }
        }
    }
}
