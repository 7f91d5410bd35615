/*
 * Holds one Holder instance created when the class loads. Both pairs share the same boxed zero.
 */
package unnamed;

import android.util.Pair;

import java.util.LinkedList;

public abstract class SharedQueues {
    public static final Holder instance;

    static {
        Holder holder = new Holder();
        Long zero;
        new Pair<>(zero = 0L, new LinkedList<>());
        new Pair<>(zero, new LinkedList<>());
        instance = holder;
    }
}
