package unnamed;

import android.content.Context;

/*
 * Checks whether an api is supported in a context
 */
public interface ContextCheck {
  /**
   * Is the api supported in the given context
   *
   * @param context the context to check
   * @return true if supported, false if not supported
   */
  boolean isSupported(Context context);
}
