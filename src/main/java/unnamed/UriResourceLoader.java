package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

public final class UriResourceLoader implements Streamer {
    public final int kind;
    public final Object source;
    public final Object target;

    public UriResourceLoader(AssetManager assetManager, AssetLoaderConfig config) {
        this.kind = 0;
        this.source = assetManager;
        this.target = config;
    }

    public UriResourceLoader(Resources resources, Streamer uriLoader) {
        this.kind = 1;
        this.target = resources;
        this.source = uriLoader;
    }

    @Override
    public final boolean handles(Object obj) {
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) obj;
                return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
            default:
                Integer resourceId = (Integer) obj;
                // Every Integer is accepted here; an id that does not resolve shows up later as a
                // null result from buildLoadData.
                return true;
        }
    }

    @Override
    public final LoadResult buildLoadData(Object obj, int width, int height, LoadOptions options) {
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) obj;
                // Drops the "file:///android_asset/" prefix.
                String substring = uri.toString().substring(22);
                UriKey key = new UriKey(uri);
                Object config = this.target;
                AssetManager assetManager = (AssetManager) this.source;
                AssetFetcher assetPathFetcher;
                // Config type 0 gives fetcher mode 0, and every other type gives mode 1.
                switch (((AssetLoaderConfig) config).type) {
                    case 0:
                        assetPathFetcher = new AssetFetcher(assetManager, substring, 0);
                        break;
                    default:
                        assetPathFetcher = new AssetFetcher(assetManager, substring, 1);
                        break;
                }
                return new LoadResult(key, assetPathFetcher);
            default:
                Integer num = (Integer) obj;
                Resources resources = (Resources) this.target;
                Uri parse = null;
                try {
                    parse = Uri.parse("android.resource://" + resources.getResourcePackageName(num.intValue()) + '/' + resources.getResourceTypeName(num.intValue()) + '/' + resources.getResourceEntryName(num.intValue()));
                } catch (Resources.NotFoundException unused) {
                }
                // A null result, rather than an exception, signals an unresolvable id. Width,
                // height and options are used only by the delegate.
                return parse != null ? ((Streamer) this.source).buildLoadData(parse, width, height, options) : null;
        }
    }
}
