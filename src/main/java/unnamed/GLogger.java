/*
 * Appends log output to files under the external cache folder, split by day and by a category
 * found in the message. getWriter keeps a map from day file name to category to PrintWriter. The
 * first time a day is seen, it creates that day's entry and starts a LogDirWorker. Each category
 * file is opened lazily in append mode. The static context must be set before getWriter or
 * compressLogs is used.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class GLogger {
    public static Context context;
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat lineDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * The outer key is the day file name built in getWriter. Each inner map holds one PrintWriter
     * per tagDirs key.
     */
    public static final HashMap writers = new HashMap();
    /**
     * Maps a marker substring searched for in messages to the subfolder its lines go to. "default"
     * is the fallback and is never matched as a substring.
     */
    public static final HashMap tagDirs;

    static {
        HashMap hashMap = new HashMap();
        tagDirs = hashMap;
        hashMap.put(" (wg0) ", "vpn");
        hashMap.put("default", "app");
        hashMap.put(" (cast) ", "cast");
        hashMap.put(" (ztna) ", "ztna");
    }

    public static String formatLine(String level, String message) {
        synchronized (lineDateFormat) {
            return lineDateFormat.format(new Date()) + " " + level + ": " + message;
        }
    }

    public static File getLogFile(String category, String fileName) {
        Context context = GLogger.context;
        if (context != null) {
            File rootDir = new File(context.getExternalCacheDir(), "glog");
            // Creates the root and category folders on demand, so the stream opened in getWriter
            // has a parent directory. With no context the method returns null.
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            File categoryDir = new File(rootDir, category);
            if (!categoryDir.exists()) {
                categoryDir.mkdirs();
            }
            File logFile = new File(categoryDir, LogUtils.concat(category, "_", fileName));
            logFile.getAbsolutePath();
            SdkUtils.bracketTag("it0");
            return logFile;
        }

        return null;
    }

    public static PrintWriter getWriter(String message) {
        String dayFileName;
        synchronized (fileDateFormat) {
            dayFileName = fileDateFormat.format(new Date()) + ".log";
        }
        HashMap hashMap = writers;
        Map map;
        synchronized (GLogger.class) {
            map = (Map) hashMap.get(dayFileName);
        }
        if (map == null) {
            // Checks again under the class lock, so one caller creates the day's map and starts
            // the worker. An exception from the worker setup is ignored and logging goes on.
            synchronized (GLogger.class) {
                map = (Map) hashMap.get(dayFileName);
                if (map == null) {
                    map = Collections.synchronizedMap(new HashMap());
                    Iterator days = hashMap.values().iterator();
                    while (days.hasNext()) {
                        Iterator old = ((Map) days.next()).values().iterator();
                        while (old.hasNext()) {
                            PrintWriter oldWriter = (PrintWriter) old.next();
                            if (oldWriter != null) {
                                oldWriter.close();
                            }
                        }
                    }
                    hashMap.clear();
                    hashMap.put(dayFileName, map);
                    try {
                        LogDirWorker worker = new LogDirWorker();
                        worker.entries = new ArrayList();
                        worker.context = context;
                        worker.dirName = "glog";
                        worker.start();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Pick the first tag contained in the message, otherwise the default one
        String tag = "default";
        // HashMap iteration order is unspecified, so a message holding two markers may go to
        // either folder. A message holding only " (cast) " goes to the cast folder.
        Iterator it = tagDirs.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!"default".equals(key) && message.contains(key)) {
                tag = key;
                break;
            }
        }
        PrintWriter writer = (PrintWriter) map.get(tag);
        if (writer == null) {
            writer = (PrintWriter) map.get(tag);
            if (writer == null) {
                synchronized (GLogger.class) {
                    writer = (PrintWriter) map.get(tag);
                    // Opening the file and writing the start banner happen under the lock, after a
                    // re-check, so one caller opens each category file.
                    if (writer == null) {
                        try {
                            File file = getLogFile((String) tagDirs.get(tag), dayFileName);
                            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                            writer = new PrintWriter(bufferedWriter);
                            synchronized (lineDateFormat) {
                                writer.println("---------start---------->>>" + lineDateFormat.format(new Date()));
                            }
                            writer.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If opening failed, writer is still null and null is stored. The next
                        // call then finds no writer and tries to open the file again.
                        map.put(tag, writer);
                    }
                }
            }
        }

        return writer;
    }

    /**
     * Returns false if the glog folder is missing or if compression throws. In the second case the
     * error is also logged.
     */
    public static boolean compressLogs(String zipPath) {
        File file = new File(context.getExternalCacheDir(), "glog");
        if (!file.exists()) {
            return false;
        }
        try {
            ZipUtils.compress(file.getAbsolutePath(), zipPath);
            return true;
        } catch (Exception e) {
            SdkUtils.logError("it0", "failed to compress log", e);

            return false;
        }
    }
}
