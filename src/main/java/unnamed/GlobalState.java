/*
 * The one process-wide state object, created on first use by SafeModeHelper.getInstance.
 */
package unnamed;

public class GlobalState {
    public static volatile GlobalState instance;
}
