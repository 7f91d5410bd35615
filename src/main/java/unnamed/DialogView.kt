/*
 * The bottom sheet the screens pop up for menus and pickers: a material BottomSheetDialog, with
 * the app's bottom sheet theme when a caller passes one.
 */
package unnamed

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

open class DialogView @JvmOverloads constructor(context: Context, theme: Int = 0) :
    BottomSheetDialog(context, theme)
