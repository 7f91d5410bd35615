/*
 * Small collection checks shared by Java callers.
 */
package unnamed

object ListUtils {
    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = list == null || list.isEmpty()
}
