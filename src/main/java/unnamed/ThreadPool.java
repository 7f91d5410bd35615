/*
 * A mode-switched helper object; kind tells its variants apart (AppSupport holds kinds 6 and 7
 * as its primary and secondary dispatcher slots).
 */
package unnamed;

public class ThreadPool {
    public final int kind;

    public ThreadPool(int kind) {
        this.kind = kind;
    }
}
