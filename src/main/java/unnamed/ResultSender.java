/*
 * Sender of a state reply; FailureParams and StateMap keep a reference to it.
 */
package unnamed;

public class ResultSender {
}
