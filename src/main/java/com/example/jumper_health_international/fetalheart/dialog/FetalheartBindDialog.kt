/*
 * A centered, non-cancelable confirmation dialog built on BaseDialog that shows a title, content
 * text and one or two buttons. Because it uses the NONE sizing mode, its setLayoutParams hook sets
 * the width to 68.54% of the screen width. Each button dismisses the dialog and then notifies the
 * FetalheartBind callback, if one was set through setFetalheartBinds.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.utils.DensityUtil

class FetalheartBindDialog(
    var title: String = "",
    var content: String = "",
    var submits: String? = MyApplication.instance.getString(R.string.ok),
    var cannels: String = MyApplication.instance.getString(R.string.cancel)
) : BaseDialog(R.layout.dialog_fetalheart_bind) {

    var fetalheartBind: FetalheartBind? = null

    lateinit var submit: TextView
    lateinit var cannel: TextView
    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var views: View


    fun setFetalheartBinds(fetalheartBind: FetalheartBind) {
        this.fetalheartBind = fetalheartBind
    }

    override fun setLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setLayoutParams(lp)
        if (lp != null) {
            // For example, on a screen 1080 px wide, 1080 / 100 * 68.54 = 740.232, which truncates
            // to 740 px.
            lp.width = ((DensityUtil.getScreenWidth(MyApplication.instance) / 100.00) * 68.54).toInt()
        }
    }

    override fun initData(view: View) {
        setGravity(Gravity.CENTER)
        this.isCancelable = false

        submit = view.findViewById(R.id.submit)
        cannel = view.findViewById(R.id.cannel)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        views = view.findViewById(R.id.views)

        // An empty cancel label hides both cancel and views, which leaves only the submit button.
        if (cannels.isEmpty()) {
            cannel.visibility = View.GONE
            views.visibility = View.GONE
        } else {
            cannel.visibility = View.VISIBLE
            views.visibility = View.VISIBLE
        }

        // A null submits label falls back to the ok string.
        submit.text = submits ?: getString(R.string.ok)
        cannel.text = cannels

        tvTitle.text = title
        tvContent.text = content


        cannel.setOnClickListener {
            // The dialog is dismissed before the callback runs, in both handlers.
            dismiss()
            fetalheartBind?.onCancel()
        }

        submit.setOnClickListener {
            dismiss()
            fetalheartBind?.onSubmit()
        }



    }

    /**
     * NONE is required so that BaseDialog calls the setLayoutParams width override above.
     */
    override fun dialogType() = BaseDialog.NONE

    interface FetalheartBind {
        fun onCancel()
        fun onSubmit()
    }

}
