/*
 * Short forms the sign-in code uses: a toast of a text or a string resource, and whether a list
 * is null or empty.
 */
package unnamed

fun showToast(resId: Int) = ToastUtils.show(resId)

@JvmName("showToastOf")
fun Int.showToast() = ToastUtils.show(this)

fun String?.showToast() {
    if (!this.isNullOrEmpty()) ToastUtils.show(0, this)
}

fun showToast(duration: Int, text: CharSequence?) = ToastUtils.show(duration, text)

fun List<*>?.isEmptyList(): Boolean = this == null || this.isEmpty()
