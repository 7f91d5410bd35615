/*
 * The entries of one column of the guest Wi-Fi validity picker.
 */
package unnamed

interface DateAdapterSource {
    fun getCount(): Int

    fun getItem(index: Int): Any
}
