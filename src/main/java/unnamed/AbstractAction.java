/*
 * Declares an abstract base that implements i80 and adds no members.
 */
package unnamed;

public abstract class AbstractAction implements i80 {

}
