/*
 * Registers a job with a select slot. A finished job has its result written to the slot right
 * away; otherwise the job is updated and a completion handler is attached, with its handle kept in
 * the slot.
 */
package unnamed

object SelectAwaitRegistration : (JobCore, SelectSlot, Any?) -> Unit {
    override fun invoke(select: JobCore, slot: SelectSlot, param: Any?) {
        // 任务已完成时直接写入结果；否则先尝试启动，再注册完成回调。
        while (true) {
            val state: Any? = select.state
            if (state !is IncompleteState) {
                (slot as SelectSlotState).result =
                    if (state !is CompletedWithException) JobStateUtils.unboxState(state) else state
                return
            }
            // A negative result repeats the loop with a freshly read state.
            if (select.tryUpdate(state) >= 0) {
                break
            }
        }
        val handle = select.invokeOnCompletion(
            onCancelling = false,
            invokeImmediately = true,
            handler = SelectCancelHandler(select, slot)
        )
        (slot as SelectSlotState).handle = handle
    }
}
