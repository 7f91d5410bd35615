/*
 * Keeps a merge-paths mode and an enabled flag, and builds a j21 content object from itself only
 * when the passed uy0 has its k flag set; otherwise it logs a warning and returns null, so callers
 * must handle a null result.
 */
package unnamed;

import com.airbnb.lottie.model.content.MergePaths$MergePathsMode;

public final class MergePathsContent implements xo {
    public final boolean enabled;
    public final MergePaths$MergePathsMode mode;

    public MergePathsContent(String name, MergePaths$MergePathsMode mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
    }

    @Override
    public final ro a(uy0 drawable, oa baseLayer) {
        if (drawable.k) {
            return new j21(this);
        } else {
            lt0.b("Animation contains merge paths but they are disabled.");
            return null;
        }
    }

    @Override
    public final String toString() {
        return "MergePaths{mode=" + mode + "}";
    }
}
