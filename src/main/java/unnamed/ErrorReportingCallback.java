/*
 * Coroutine base whose job failures are passed to Checks.reportException with its context and then
 * treated as handled.
 */
package unnamed;

public class ErrorReportingCallback extends CoroutineBase {
  public ErrorReportingCallback(JobContext coroutineContext, boolean b) {
    super(coroutineContext, b);
  }

  @Override
  public final boolean handleJobException(Throwable th) {
    Checks.reportException(this.context, th);
    return true;
  }
}
