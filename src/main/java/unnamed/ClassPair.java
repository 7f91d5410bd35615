/*
 * Immutable binding of a model class and a data class to a ModelBuilderFactory, set once in the
 * constructor.
 */
package unnamed;

public final class ClassPair {

    public final Class modelClass;

    public final Class dataClass;

    public final ModelBuilderFactory factory;

    public ClassPair(final Class modelClass, final Class dataClass, final ModelBuilderFactory factory) {
        this.modelClass = modelClass;
        this.dataClass = dataClass;
        this.factory = factory;
    }
}
