/*
 * Drives each of the app's dialogs and the first-run guide inside a bare FragmentActivity under
 * Robolectric. Each test shows a dialog through the activity's fragment manager, taps its views
 * and checks what its listeners recorded. Every listener appends a label to the shared calls list,
 * so one assertion checks the whole order of callbacks. JUnit builds a new test instance for each
 * test, so the list starts empty every time. The main looper is idled around taps because showing
 * and dismissing a fragment runs as posted work.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.early.fragment.FindHeartFragment
import com.example.jumper_health_international.fetalheart.utils.PermissionsUtils
import com.example.jumper_health_international.fetalheart.widget.ProgressDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * setup() takes the activity through create, start and resume, so a dialog shown on its
     * fragment manager attaches as soon as the looper idles.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idling first lets a pending show() commit, so requireView() has a view. Idling after lets
     * the dismissal posted by the click run, and the isAdded checks depend on that.
     */
    private fun click(dialog: BaseDialog, id: Int) {
        idle()
        dialog.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Both dialogs in confirmDialogButtonsCallBack share this listener, so the calls list shows
     * which button of which dialog fired, and in what order.
     */
    private val bind = object : FetalheartBindDialog.FetalheartBind {
        override fun onCancel() { calls += "cancel" }
        override fun onSubmit() { calls += "submit" }
    }

    @Test
    fun confirmDialogButtonsCallBack() {
        val dialog = FetalheartBindDialog("Tips", "Save the record?")
        dialog.setFetalheartBinds(bind)
        dialog.show(activity.supportFragmentManager, "bind")
        idle()
        assertEquals("Save the record?", dialog.requireView().findViewById<TextView>(R.id.tvContent).text)
        click(dialog, R.id.submit)
        // The submit tap closes the dialog as well as calling onSubmit.
        assertFalse(dialog.isAdded)

        val second = FetalheartBindDialog("Tips", "Leave?")
        second.setFetalheartBinds(bind)
        second.show(activity.supportFragmentManager, "bind2")
        // The second dialog has its own tag, and its cancel view is R.id.cannel, so the list must
        // end with submit and then cancel.
        click(second, R.id.cannel)
        assertEquals(listOf("submit", "cancel"), calls)
    }

    @Test
    fun permissionDialogShowsOnlyWhilePermissionsLack() {
        val onClick = object : PermissionsUtils.PermissionsOnClick {
            override fun onSubmit() { calls += "submit" }
            override fun onCancel() { calls += "cancel" }
            override fun onFinish() { calls += "finish" }
        }
        // RECORD_AUDIO has not been granted yet, so checkPermissionsOpen shows a PermissionsDialog
        // under the tag fetalheartBindDialog instead of calling onFinish.
        PermissionsUtils.checkPermissionsOpen(activity, arrayOf(Manifest.permission.RECORD_AUDIO), "Tips", "Needs the microphone", onClick)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("fetalheartBindDialog") as PermissionsDialog
        click(dialog, R.id.submit)
        assertEquals(listOf("submit"), calls)

        // Once the permission is granted, the same call goes straight to onFinish with no dialog.
        // No idle comes before the assertion, so onFinish runs during the call itself.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        PermissionsUtils.checkPermissionsOpen(activity, arrayOf(Manifest.permission.RECORD_AUDIO), "Tips", "Needs the microphone", onClick)
        assertEquals(listOf("submit", "finish"), calls)
    }

    @Test
    fun interruptionDialogHandsTheButtonOn() {
        val dialog = MonitoringInterruptionDialog()
        // The dialog passes the clicked view to clickListener, so the recorded id shows which
        // button was pressed.
        dialog.clickListener = View.OnClickListener { calls += "id ${it.id}" }
        dialog.show(activity.supportFragmentManager, "interruption")
        click(dialog, R.id.i_see)
        assertEquals(listOf("id ${R.id.i_see}"), calls)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun devicePickerListsDevicesAndReportsTheTappedOne() {
        val devices = mutableListOf<BluetoothDevice>(
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"))
        val dialog = SelectBluetoothDeviceDialog()
        dialog.setData(devices)
        dialog.itemClickListener = object : BluetoothItemClickListener {
            override fun itemClick(order: BluetoothDevice, position: Int) { calls += "${order.address} at $position" }
        }
        dialog.clickListener = View.OnClickListener { calls += "id ${it.id}" }
        dialog.show(activity.supportFragmentManager, "devices")
        idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A RecyclerView makes no view holders until it is measured and laid out. An exact width
        // of 480 and a height of up to 800 leave room for both rows, so the holder at position 1
        // exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        assertEquals(2, list.adapter!!.itemCount)
        // The rescan button reports through clickListener, and a row tap reports through
        // itemClickListener with its device and position. The expected list pins that order.
        click(dialog, R.id.rescan)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(listOf("id ${R.id.rescan}", "00:11:22:33:44:66 at 1"), calls)
    }

    @Test
    fun loadingDialogSpinsWhileShown() {
        val dialog = LoadingDialog(activity)
        dialog.show()
        idle()
        val image = dialog.findViewById<android.widget.ImageView>(R.id.image)
        // The spinner's ProgressDrawable runs while the dialog is shown and stops once the dialog
        // is dismissed.
        assertTrue((image.drawable as ProgressDrawable).isRunning)
        dialog.dismiss()
        idle()
        assertFalse((image.drawable as ProgressDrawable).isRunning)
        // one made not cancelable stays on back
        val fixed = LoadingDialog(activity, false, null).apply { show() }
        fixed.onBackPressed()
        idle()
        assertTrue(fixed.isShowing)
        fixed.dismiss()
    }

    @Test
    fun findHeartGuideSubmitsOnItsButton() {
        // Built with these arguments, the guide must show llListen, put 12 into its text and be
        // non-cancelable.
        val guide = FindHeartFragment(true, false, 12)
        guide.setFindHeartBinds(object : FindHeartFragment.FindHeartBind {
            override fun onSubmit() { calls += "submit" }
        })
        guide.show(activity.supportFragmentManager, "guide")
        idle()
        assertEquals(View.VISIBLE, guide.requireView().findViewById<View>(R.id.llListen).visibility)
        assertTrue(guide.requireView().findViewById<TextView>(R.id.tvContent).text.contains("12"))
        assertFalse(guide.isCancelable)
        click(guide, R.id.submit)
        assertEquals(listOf("submit"), calls)
    }
}
