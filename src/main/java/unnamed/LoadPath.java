/*
 * Tries a fixed, non-empty list of DecodeStep objects in order and returns the first resource that
 * one of them produces. Exceptions raised along the way go into a list borrowed from the pool for
 * the duration of one load call. If every step fails, they are attached as causes to a single
 * GlideException.
 */
package unnamed;

import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoadPath {
    public final ObjectPool pool;
    public final List decodePaths;
    public final String failureMessage;

    public LoadPath(Class cls, Class cls2, Class cls3, List list, ObjectPool pool) {
        this.pool = pool;
        // An empty list is rejected so that load always has at least one step to try. The message
        // names the three classes, for example Failed LoadPath{A->B->C}.
        if (!list.isEmpty()) {
            this.decodePaths = list;
            StringBuilder sb = new StringBuilder();
            sb.append("Failed LoadPath{");
            sb.append(cls.getSimpleName());
            sb.append("->");
            sb.append(cls2.getSimpleName());
            sb.append("->");
            sb.append(cls3.getSimpleName());
            sb.append("}");
            this.failureMessage = sb.toString();
            return;
        }
        throw new IllegalArgumentException("Must not be empty.");
    }

    public final LoadedResource load(int width, int height, ValueSource valueSource, LoadOptions loadOptions, DecodeListener decodeListener) throws GlideException {
        LoadedResource resource;
        ObjectPool pool = this.pool;
        List list = (List) pool.acquire();
        try {
            int size = this.decodePaths.size();
            int i = 0;
            LoadedResource result = null;
            while (true) {
                if (i < size) {
                    // Exceptions other than GlideException are not caught here and leave load at
                    // once, though finally still releases the pooled list.
                    try {
                        resource = ((DecodeStep) this.decodePaths.get(i)).decode(width, height, valueSource, loadOptions, decodeListener);
                    } catch (GlideException e) {
                        list.add(e);
                        resource = null;
                    }
                    // A step that returns null without throwing is skipped like a failed one, but
                    // it adds nothing to the list.
                    if (resource == null) {
                        i++;
                    } else {
                        result = resource;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (result == null) {
                // The exceptions are copied because the pooled list is handed back to the pool in
                // finally.
                throw new GlideException(this.failureMessage, new ArrayList(list));
            }
            return result;
        } finally {
            pool.release(list);
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        return "LoadPath{decodePaths=" + Arrays.toString(this.decodePaths.toArray()) + "}";
    }
}
