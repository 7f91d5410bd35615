/*
 * An OAID lookup's answer: the id reported by the vendor source.
 */
package unnamed;

public class OaidResult {
    public String id;
}
