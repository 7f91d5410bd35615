/*
 * Abstract Runnable base with a public title, url, enabled flag and ValueListener callback for
 * subclasses to fill.
 */
package unnamed;

public abstract class TaskBase implements Runnable {
    public String title;
    public String url;
    public boolean enabled;
    public ValueListener callback;
}
