/*
 * The log-sending settings last taken from the log server's reply (TopGoUtils.cachedConfig): null
 * until a reply came.
 */
package unnamed

class CachedConfig(val request: LogRequest)
