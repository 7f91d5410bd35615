/*
 * Turns a component on or off.
 */
package unnamed;

public interface EnableSwitch {
    void setEnabled(boolean enabled);
}
