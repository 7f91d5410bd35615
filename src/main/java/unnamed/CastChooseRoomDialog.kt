/*
 * The room chooser of CastActivateActivity: buildings on the left, the chosen building's rooms on
 * the right (it opens at the building of the room picked before, else the first). Tapping a room
 * hands it to onRoomSelected and closes the chooser.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.CastBuildingAdapter
import com.bytedance.topgo.activity.adapter.CastRoomAdapter
import com.bytedance.topgo.bean.CastBuildingBean
import com.bytedance.topgo.bean.CastRoomBean
import com.volcengine.corplink.R

class CastChooseRoomDialog(
    private val buildingList: ArrayList<CastBuildingBean> = arrayListOf(),
    private val selectedRoom: CastRoomBean? = null,
) : DialogFragment() {
    /**
     * Set by the caller after construction; while it is null, tapping a room only closes the
     * chooser.
     */
    var onRoomSelected: ((CastRoomBean?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_cast_choose_room, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each room tap reports the room first and then dismisses, so the callback runs before the
        // dialog goes away.
        val roomAdapter = CastRoomAdapter(selectedRoom?.id) { room ->
            onRoomSelected?.invoke(room)
            dismiss()
        }
        // indexOfFirst gives -1 when no building holds the earlier room, and coerceAtLeast(0)
        // turns that into the first building.
        val start = buildingList.indexOfFirst { b -> b.children.any { it.id == selectedRoom?.id } }.coerceAtLeast(0)
        // Tapping a building replaces the right-hand list with that building's rooms.
        val buildingAdapter = CastBuildingAdapter(buildingList, start) { roomAdapter.setRooms(it.children) }
        // getOrNull leaves the room list unfilled when there are no buildings, instead of
        // throwing.
        buildingList.getOrNull(start)?.let { roomAdapter.setRooms(it.children) }
        view.findViewById<RecyclerView>(R.id.rv_cast_building).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = buildingAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_cast_room).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = roomAdapter
        }
    }

    override fun onStart() {
        super.onStart()
        // The window size is set in onStart because the dialog's window exists by then; it fills
        // the width and wraps its content's height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
