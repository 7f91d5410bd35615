/*
 * Holds the four JSON-style key names read for font metrics entries, built once through
 * NameOptions.of.
 */
package unnamed;

public abstract class FontMetricsKeys {
    public static final NameOptions KEYS = NameOptions.of("fFamily", "fName", "fStyle", "ascent");
}
