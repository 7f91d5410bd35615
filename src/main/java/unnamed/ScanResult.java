/*
 * What a scan read: the code's text.
 */
package unnamed;

public final class ScanResult {
    public final String text;

    public ScanResult(String text) {
        this.text = text;
    }
}
