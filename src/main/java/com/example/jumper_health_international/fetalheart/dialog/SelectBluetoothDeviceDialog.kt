/*
 * Shows a bottom-anchored dialog that cannot be cancelled and that lists BluetoothDevice entries
 * for the user to pick one. A device list given through setData before the views exist is stored
 * and pushed into the adapter once initData creates it. Tapping a row dismisses the dialog,
 * reports the device and position to itemClickListener, and moves the highlight through index,
 * which the dialog and its adapter share. The exit and rescan buttons both report to
 * clickListener, but only exit dismisses, and the back key is handled in onKey.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.base.BaseActivity
import com.example.jumper_health_international.fetalheart.utils.RvUtils

class SelectBluetoothDeviceDialog : BaseDialog(R.layout.dialog_select_bluetooth_device) {

    var list: MutableList<BluetoothDevice>? = null
    /**
     * A value of -1 means no row is selected. It is copied into each new adapter in initData, so
     * the highlight survives a rebuilt view.
     */
    var index = -1
    var mAdapter: MyAdapter? = null

    var msgTextView: TextView? = null
    var rescan: TextView? = null

    var itemClickListener: BluetoothItemClickListener? = null

    /**
     * While the adapter is null, the list is only stored, and initData applies it later.
     */
    fun setData(data: MutableList<BluetoothDevice>?) {
        this.list = data
        if (mAdapter != null) {
            mAdapter?.setNewInstance(data)
            mAdapter?.notifyDataSetChanged()
        }
    }

    var clickListener: View.OnClickListener? = null


    /**
     * Read only in initData; after that, setMessageText must be used to change the shown text.
     */
    var message: String = MyApplication.instance.getString(R.string.heart_scan)
    var title: String = MyApplication.instance.getString(R.string.connect)


    override fun initData(view: View) {
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)

        msgTextView = view.findViewById(R.id.message)
        msgTextView = view.findViewById(R.id.message)
        msgTextView?.text = message

        rescan = view.findViewById(R.id.rescan)

        mAdapter = MyAdapter(R.layout.item_bluetooth_device)
        mAdapter?.index = index
        RvUtils.with(context)
            .adapter(mAdapter)
            .dividerHeight(40)
            .into(recyclerView)
        mAdapter?.setNewInstance(list)


        // This assumes the dialog and its window exist when initData runs. Reassigning attributes
        // is what makes the bottom gravity take effect.
        dialog!!.window!!.apply {
            val params = attributes.apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            attributes = params
        }


        // The highlight moves only when itemClickListener is set, so without a listener index
        // stays unchanged.
        mAdapter?.setOnItemClickListener { quickAdapter, v, position ->
            dismiss()
            if (itemClickListener != null) {
                val order = quickAdapter.getItem(position) as BluetoothDevice
                itemClickListener?.itemClick(order, position)
                refreshAdapter(order, position)
            }
        }


        val cancel = view.findViewById<TextView>(R.id.exit)
        cancel.setOnClickListener {
            dismiss()
            clickListener?.onClick(cancel)
        }

        // Rescan leaves the dialog open for new results. Because it shares clickListener with
        // exit, the caller must tell the two apart by the view it receives.
        rescan?.setOnClickListener { v ->
            clickListener?.onClick(rescan)
        }

        // Both outside touches and the back key are kept from cancelling the dialog, so back
        // presses reach onKey instead.
        if (dialog != null) {
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
        }
    }

    /**
     * For example, tapping row 2 while index is 2 does nothing. Tapping row 0 then sets index to 0
     * and redraws every row.
     */
    private fun refreshAdapter(order: BluetoothDevice?, position: Int) {
        if (position != index) {
            index = position
            mAdapter?.index = position
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * This has no effect before initData, because msgTextView is still null then.
     */
    fun setMessageText(message: String) {
        msgTextView?.text = message
    }

    /**
     * control rescan button visibility
     * @param show
     */
    fun showRescanButton(show: Boolean) {
        if (show){
            rescan?.visibility = View.VISIBLE
        }else {
            rescan?.visibility = View.GONE
        }

    }

    /**
     * update adapter.
     * @param list
     */
    @Suppress("INVISIBLE_SETTER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun refreshAdapter(list: MutableList<BluetoothDevice>) {
        // This replaces only the adapter's data, so the list field keeps its older value for any
        // later initData.
        mAdapter?.data = list
        mAdapter?.notifyDataSetChanged()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        var b = false

        // Acting only on ACTION_UP makes one press act once. Inside another BaseDialog, with a
        // BaseActivity context, the host activity is finished; otherwise onBackPressed decides.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (parentFragment is BaseDialog) {
                if (context is BaseActivity) {
                    (context as BaseActivity).finish()
                    b = true
                }
            } else {
                b = onBackPressed()
            }
        }
        return b
    }

    override fun dialogType(): Int {
        return 1
    }

    /**
     * my SelectBluetoothDeviceDialog adapter.
     */
    class MyAdapter(layoutResId: Int) :BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(layoutResId){
        /**
         * This is compared with getItemPosition(item), which looks the item up in data, so a
         * device listed twice is treated according to its first position.
         */
        var index = -1

        override fun convert(holder: BaseViewHolder, item: BluetoothDevice) {
            holder.setText(R.id.bluetooth_name, item.name)
            val pos = getItemPosition(item)
            val checkBox: ImageView = holder.getView(R.id.bluetooth_is_select)
            val imageView: ImageView = holder.getView(R.id.bluetooth_image)
            if (pos == index) {
                checkBox.setImageResource(R.mipmap.fetal_heart_order_selected)
                imageView.setImageResource(R.mipmap.fetal_heart_bluetooth_selected)
            } else {
                checkBox.setImageResource(R.mipmap.fetal_heart_order_unselect)
                imageView.setImageResource(R.mipmap.fetal_heart_bluetooth_unselect)
            }
        }
    }
}
