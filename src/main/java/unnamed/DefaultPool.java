/*
 * Builds the shared DEFAULT Pool once at class load, with 16 and false, and sets the default
 * PoolHandlers handler before publishing it.
 */
package unnamed;

public abstract class DefaultPool {

    public static final Pool DEFAULT;

    static {
        Pool pool = new Pool(16, false);
        pool.handler = (PoolHandler) PoolHandlers.INSTANCE.defaultHandler;
        DEFAULT = pool;
    }
}
