/*
 * Adapts a one-argument function to a lifecycle Observer, so each value delivered to onChanged is
 * handed straight to the wrapped function. Equality and hashing depend only on the wrapped
 * function, read through getFunctionDelegate, so two wrappers around the same function compare
 * equal and hash alike. Every method switches on kind, but all branches do the same thing, so kind
 * never changes behaviour.
 */
package unnamed;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class FunctionObserver implements Observer, FunctionDelegateProvider {
    /**
     * Only selects a switch branch, and all branches behave the same; values outside 0 to 3 fall
     * to default with the same result.
     */
    public final int kind;
    public final Function1 function;

    public FunctionObserver(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final boolean equals(Object obj) {
        switch (kind) {
            case 0:
                // Equality needs obj to be both an Observer and a FunctionDelegateProvider;
                // anything else, null included, gives false. For example, two FunctionObservers
                // with kinds 0 and 3 wrapping the same function are equal.
                return ((obj instanceof Observer) && (obj instanceof FunctionDelegateProvider)) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) obj).getFunctionDelegate()) : false;
            case 1:
                return ((obj instanceof Observer) && (obj instanceof FunctionDelegateProvider)) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) obj).getFunctionDelegate()) : false;
            case 2:
                return ((obj instanceof Observer) && (obj instanceof FunctionDelegateProvider)) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) obj).getFunctionDelegate()) : false;
            case 3:
                return ((obj instanceof Observer) && (obj instanceof FunctionDelegateProvider)) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) obj).getFunctionDelegate()) : false;
            default:
                return ((obj instanceof Observer) && (obj instanceof FunctionDelegateProvider)) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) obj).getFunctionDelegate()) : false;
        }
    }

    @Override
    public final kotlin.Function<?> getFunctionDelegate() {
        switch (kind) {
            case 0:
                return function;
            case 1:
                return function;
            case 2:
                return function;
            case 3:
                return function;
            default:
                return function;
        }
    }

    @Override
    public final int hashCode() {
        switch (kind) {
            case 0:
                // Hashes the same delegate that equals compares, so equal wrappers get equal
                // hashes; a null function would throw here.
                return getFunctionDelegate().hashCode();
            case 1:
                return getFunctionDelegate().hashCode();
            case 2:
                return getFunctionDelegate().hashCode();
            case 3:
                return getFunctionDelegate().hashCode();
            default:
                return getFunctionDelegate().hashCode();
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                // The value is forwarded unchanged and the function's return value is dropped.
                function.invoke(obj);
                return;
            case 1:
                function.invoke(obj);
                return;
            case 2:
                function.invoke(obj);
                return;
            case 3:
                function.invoke(obj);
                return;
            default:
                function.invoke(obj);
                return;
        }
    }
}
