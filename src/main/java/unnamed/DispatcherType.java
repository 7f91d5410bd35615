/*
 * A named marker object: compared by identity only (NO_DECISION, CLOSED, ...); its name is what
 * toString shows.
 */
package unnamed;

public final class DispatcherType {
    public final String name;

    public DispatcherType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
