/*
 * Single-method interface; implementations return a FunctionType delegate on request.
 */
package unnamed;

public interface FunctionDelegateProvider {
    kotlin.Function<?> getFunctionDelegate();
}
