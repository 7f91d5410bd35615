/*
 * Request body that sends a fixed byte array labelled as UTF-8 JSON. The length and the write both
 * come from the same array, so the declared length always matches the bytes written, and the body
 * can be written more than once.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import kotlin.jvm.internal.Intrinsics;

public final class JsonRequestBody extends RequestBody {

    public final byte[] content;

    public static final MediaType JSON_MEDIA_TYPE;

    static {
        MediaType mediaType;
        // Parsed once at class load and shared by every instance.
        mediaType = MediaType.parse("application/json; charset=utf-8");
        Intrinsics.checkNotNull(mediaType);
        JSON_MEDIA_TYPE = mediaType;
    }

    public JsonRequestBody(byte[] byteArray) {
        super();
        this.content = byteArray;
    }

    @Override
    public final long contentLength() {
        return this.content.length;
    }

    @Override
    public final MediaType contentType() {
        return JSON_MEDIA_TYPE;
    }

    @Override
    public final void writeTo(okio.BufferedSink sink) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        sink.write(this.content);
    }
}
