/*
 * Holds one animation composition's shared data: frame range and rate, layers, markers, assets and
 * collected warnings. Callers fill the public fields, then ask for the duration, look up layers by
 * name or print the markers.
 */
package unnamed;

import android.graphics.Rect;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class LottieComposition {
    public HashMap characters;
    public HashMap fonts;
    public final HashSet warnings = new HashSet<>();
    public final CompositionTracker performanceTracker = new CompositionTracker();
    public HashMap precomps;
    public float startFrame;
    /**
     * Each warning is logged and also kept; the set stores a repeated message only once.
     */
    public final void addWarning(String str) {
        Logger2.warning(str);
        this.warnings.add(str);
    }
    public float endFrame;
    public float frameRate;
    public SparseArrayCompat layersById;
    public boolean hasDependencies;
    public ArrayList layers;
    public Rect bounds;
    public ArrayList markers;
    public LongSparseArray images;
    /**
     * Converts the frame span to milliseconds and truncates it through long. For example, start 0,
     * end 10 and rate 30 give 333.33, which is returned as 333. frameRate must be non-zero for a
     * meaningful result.
     */
    public final float getDurationMs() {
        return (long) ((this.endFrame - this.startFrame) / this.frameRate * 1000.0f);
    }
    public int dpScaleFactor = 0;

    // Matches case-insensitively, also ignoring a trailing carriage return on the stored name.
    public final CompositionLayer findLayerByName(String name) {
        // Returns the first match in list order, or null if there is none; layers must already be
        // set.
        int size = this.layers.size();
        for (int i = 0; i < size; i++) {
            CompositionLayer layer = (CompositionLayer) this.layers.get(i);
            String layerName = layer.name;
            if (layerName.equalsIgnoreCase(name)
                    || layerName.endsWith("\r") && layerName.substring(0, layerName.length() - 1).equalsIgnoreCase(name)) {
                return layer;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LottieComposition:\n");
        // Only the markers are printed, and markers must be non-null.
        for (CompositionMarker marker : (ArrayList<CompositionMarker>) this.markers) {
            builder.append(marker.describe("\t"));
        }
        return builder.toString();
    }
}
