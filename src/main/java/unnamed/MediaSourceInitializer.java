/*
 * Points a MediaMetadataRetriever at a data source of the implementer's kind.
 */
package unnamed;

import android.media.MediaMetadataRetriever;

public interface MediaSourceInitializer {
    void initialize(MediaMetadataRetriever retriever, Object data);
}
