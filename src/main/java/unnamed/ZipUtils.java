/*
 * Packs a folder (the app's log files) into one zip file for upload.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /** Zips every file under srcPath (paths kept relative to it) into zipPath. */
    public static void compress(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        // The parent folder is made first so the output stream can create the file; a bare file
        // name has no parent.
        if (parent != null) {
            parent.mkdirs();
        }
        // Closing the stream writes the zip's directory, and it is closed even when adding throws.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder source gives entry names relative to it, so logs/a/b.txt becomes a/b.txt; a
            // single file becomes one entry named after it.
            add(out, src, src.isDirectory() ? "" : src.getName());
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An unreadable folder is skipped; folders get no entries of their own, so empty ones
            // are left out.
            if (children == null) {
                return;
            }
            for (File child : children) {
                add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
