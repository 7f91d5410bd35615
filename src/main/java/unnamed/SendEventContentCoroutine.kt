/*
 * Queues non-null event text for upload; nulls are dropped and an interruption during put is
 * ignored.
 */
package unnamed

suspend fun sendEventContent(eventContent: String?) {
    if (eventContent != null) {
        try {
            UploadCacheStore.eventQueue.put(eventContent)
        }
        catch (e: InterruptedException) {
            // Ignore
        }
    }
}
