/*
 * Shows a monitoring interruption notice that is sized to a share of the screen width. Its single
 * button dismisses the dialog and then passes the click to an optional listener.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.utils.DensityUtil

class MonitoringInterruptionDialog : BaseDialog(R.layout.dialog_monitoring_interruption) {

    var clickListener: View.OnClickListener?=null

    override fun setLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setLayoutParams(lp)
        // The width is 68.54% of the screen: a 1080 px screen gives 1080 / 100 × 68.54 = 740.2,
        // truncated to 740 px.
        lp?.width = (DensityUtil.getScreenWidth(MyApplication.instance) / 100.0 * 68.54).toInt()
    }

    override fun initData(view: View) {
        view.findViewById<TextView>(R.id.i_see).setOnClickListener {
            // The dismiss runs before the listener, so the listener always sees a closed dialog.
            dismiss()
            clickListener?.onClick(it)
        }
    }
}
