/*
 * Factory whose kind, fixed at construction, picks which Streamer build returns.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public final class ModelLoaderFactory implements ModelBuilderFactory {

    public final int kind;

    public ModelLoaderFactory(int i) {
        kind = i;
    }

    @Override
    public final Streamer build(RequestContext context) {
        // Kinds 0 to 3 ignore the context. Kinds 4 to 8 and every other value ask the context for
        // a loader of the named model and data classes and wrap it, so for those kinds the context
        // must be able to build that pair.
        return switch (kind) {
            // Kind 0 returns one shared instance; every other kind creates a new object per call.
            case 0 -> LanguageProvider.INSTANCE;
            case 1 -> new PoolReader(new WebSocketProvider(), 0);
            case 2 -> new PoolReader(new HandshakerClass(), 0);
            case 3 -> new LanguageProvider(1);
            case 4 -> new UrlLoaderAdapter(context.buildLoader(UrlKey.class, InputStream.class));
            case 5 -> new UriLoaderAdapter(context.buildLoader(Uri.class, AssetFileDescriptor.class), 0);
            case 6 -> new UriLoaderAdapter(context.buildLoader(Uri.class, ParcelFileDescriptor.class), 0);
            case 7 -> new UriLoaderAdapter(context.buildLoader(Uri.class, InputStream.class), 0);
            case 8 -> new UriLoaderAdapter(context.buildLoader(UrlKey.class, InputStream.class), 1);
            default -> new ByteLoaderAdapter(context.buildLoader(UrlKey.class, InputStream.class));
        };
    }

    public static final ModelLoaderFactory DEFAULT_INSTANCE = new ModelLoaderFactory(0);
}
