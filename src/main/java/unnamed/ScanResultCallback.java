/*
 * Told what the scanner read: onSuccess with the code, or onFailed when a picked picture holds no
 * code that can be read. entry is the scanner session it belongs to.
 */
package unnamed;

public abstract class ScanResultCallback {
    public ZxingEntry entry;

    public void setEntry(ZxingEntry entry) {
        this.entry = entry;
    }

    public abstract void onSuccess(ScanResult result);

    public abstract void onFailed();
}
