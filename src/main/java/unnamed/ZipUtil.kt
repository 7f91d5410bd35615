/*
 * Zip helpers for TopGoUtils.zipSharedPrefs: checkXml copies one preferences file into the tmp
 * folder once it parses as XML, addDir adds a folder's files to a zip, deleteDir removes a folder.
 */
package unnamed

import android.util.Xml
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtil {
    /** Compression level of the zips written. */
    @JvmField
    val level: Int = Deflater.DEFAULT_COMPRESSION

    /** True when the stream is well-formed XML; it is then written as tmpDir/fileName. */
    @JvmStatic
    fun checkXml(input: InputStream, tmpDir: String, fileName: String): Boolean {
        val bytes = input.readBytes()
        return try {
            val parser = Xml.newPullParser()
            parser.setInput(bytes.inputStream(), "UTF-8")
            while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
            }
            val dir = File(tmpDir)
            dir.mkdirs()
            File(dir, fileName).writeBytes(bytes)
            true
        } catch (e: Exception) {
            SdkUtils.logError("ZipUtil", "not xml: $fileName", e)
            false
        }
    }

    /** Adds every file under dir, named prefix + its relative path. */
    @JvmStatic
    fun addDir(zip: ZipOutputStream, dir: File, prefix: String) {
        zip.setLevel(level)
        val files = dir.listFiles() ?: return
        for (file in files) {
            val name = prefix + file.name
            if (file.isDirectory) {
                addDir(zip, file, "$name/")
            } else {
                zip.putNextEntry(ZipEntry(name))
                FileInputStream(file).use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    @JvmStatic
    fun deleteDir(path: String?) {
        if (path != null) {
            File(path).deleteRecursively()
        }
    }
}
