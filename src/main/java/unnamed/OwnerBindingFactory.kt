/*
 * For any select slot and owner, returns a handler that releases that owner on host; the slot and
 * third argument do not affect it.
 */
package unnamed

class OwnerBindingFactory(
    private val host: OwnerHost
) : (SelectSlot<*>, Any?, Any?) -> (Throwable) -> Unit {
    override fun invoke(
        slot: SelectSlot<*>,
        owner: Any?,
        ignored: Any?
    ): (Throwable) -> Unit {
        return OwnerCancelHandler(host, owner)
    }
}
