/*
 * Concrete BaseSpan: one constructor is empty, and the other passes name, type, start and end to
 * the base class.
 */
package unnamed;

public final class TimedSpan extends BaseSpan {
    public TimedSpan() {
    }

    public TimedSpan(String name, String type, long start, long end) {
        super(name, type, start, end);
    }
}
