/*
 * Turns a decoded image resource into a resource holding its encoded bytes (a glide transcoder).
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface BytesTranscoder {
    Resource copyToBytes(Resource self, Options options);
}
