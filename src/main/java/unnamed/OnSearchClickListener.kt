/*
 * Told when the search row of the "all apps" page is tapped (HomeAppGroupAdapter).
 */
package unnamed

fun interface OnSearchClickListener {
    fun onSearchClick(type: Int)
}
