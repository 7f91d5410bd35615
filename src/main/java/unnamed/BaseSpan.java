/*
 * A named, typed time span from start to end (ms); TimedSpan is its concrete form.
 */
package unnamed;

public abstract class BaseSpan {
    public String name;
    public String type;
    public long start;
    public long end;

    public BaseSpan() {
    }

    public BaseSpan(String name, String type, long start, long end) {
        this.name = name;
        this.type = type;
        this.start = start;
        this.end = end;
    }
}
