/*
 * A job of the app's own coroutine machinery (JobHandleBase.getParent gives the job a handler
 * belongs to).
 */
package unnamed

interface CoroutineJob
