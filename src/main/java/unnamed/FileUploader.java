/*
 * Uploads a local file with an HTTP PUT through one shared client and returns the response without
 * reading it.
 */
package unnamed;

import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import kotlin.jvm.internal.Intrinsics;

public abstract class FileUploader {
    /**
     * Built once when the class loads and shared by every upload.
     */
    public static final OkHttpClient httpClient = HttpsClientUtil.getHttpsClient(false, 60);

    /**
     * 上传文件
     */
    public static Response uploadFile(MediaType mediaType, String uploadUrl, String localPath) throws IOException {
        Intrinsics.checkNotNullParameter(uploadUrl, "uploadUrl");
        Intrinsics.checkNotNullParameter(localPath, "localPath");
        RequestBody fileBody = RequestBody.create(mediaType, new File(localPath));
        Request request = new Request.Builder()
                .url(uploadUrl)
                .put(fileBody)
                .build();
        // execute blocks the calling thread until the response arrives and throws IOException on
        // network failure. The caller owns the returned Response and must close it.
        Response response = httpClient.newCall(request).execute();
        Intrinsics.checkNotNullExpressionValue(response, "execute(...)");
        return response;
    }
}
