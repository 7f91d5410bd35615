/*
 * Immutable wrapper around one string whose equality and hash come entirely from that string.
 */
package unnamed;

public final class StringHeaderFactory {
    public final String value;

    /**
     * A null value makes equals and hashCode throw NullPointerException, so callers must pass a
     * non-null string.
     */
    public StringHeaderFactory(String value) {
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof StringHeaderFactory) {
            return this.value.equals(((StringHeaderFactory) obj).value);
        }
        return false;
    }

    public final int hashCode() {
        return this.value.hashCode();
    }

    public final String toString() {
        return KotlinCompilerVersion.concat(new StringBuilder("StringHeaderFactory{value='"), this.value, "'}");
    }
}
