/*
 * Error state ErrorResetLambda is built with.
 */
package unnamed

class ErrorState
