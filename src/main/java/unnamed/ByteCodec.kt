/*
 * Body encoding of the log sender: the UTF-8 text gzip-compressed, as its "Content-Encoding: gzip"
 * header says.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object ByteCodec {
    @JvmStatic
    fun encode(text: String?): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write((text ?: "").toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }
}
