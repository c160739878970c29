/*
 * Shows a confirm prompt built on BaseDialog that is 76% of the screen wide. The constructor
 * strings are copied into the title, content and button views only when initData binds them.
 * Either button dismisses the dialog and then calls onSubmit or onCancel on the registered
 * OnClick. An empty cancel label hides the cancel button and the views separator, leaving a
 * single-button prompt.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.example.jumper_health_international.MyApplication
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.utils.DensityUtil

class PermissionsDialog(
    var title: String = "", var content: String = "",
    var submits: String = "确定", var cannels: String = "取消"
) : BaseDialog(
    R.layout.dialog_permissions
) {
    /**
     * These view fields are assigned only in initData, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cannel: TextView
    /**
     * OnClick may be null, in which case the buttons still dismiss the dialog but report nothing.
     */
    var onClick: OnClick? = null
    lateinit var submit: TextView
    lateinit var tvContent: TextView
    lateinit var tvTitle: TextView
    lateinit var views: View

    override fun setLayoutParams(lp: WindowManager.LayoutParams?) {
        super.setLayoutParams(lp)
        // On a 1080 px screen the width is 1080 / 100 × 76 = 820.8, truncated to 820 px.
        lp?.width = ((DensityUtil.getScreenWidth(
            MyApplication.instance
        ) / 100.0) * 76).toInt()
    }

    fun setOnClicks(onClick: OnClick) {
        this.onClick = onClick
    }

    override fun initData(view: View) {
        setGravity(gravity = Gravity.CENTER)
        submit = view.findViewById(R.id.submit)
        cannel = view.findViewById(R.id.cannel)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        views = view.findViewById(R.id.views)
        // The check runs once per initData, so changing cannels after the views are bound has no
        // effect on visibility or text.
        if (cannels.isEmpty()) {
            cannel.visibility=View.GONE
            views.visibility=View.GONE
        } else {
            cannel.visibility=View.VISIBLE
            views.visibility=View.VISIBLE
        }
        submit.text = submits
        cannel.text = cannels
        tvTitle.text = title
        tvContent.text = content
        cannel.setOnClickListener {
            dismiss()
            onClick?.onCancel()
        }
        submit.setOnClickListener {
            dismiss()
            onClick?.onSubmit()
        }
    }

    override fun dialogType(): Int {
        return 5
    }

    interface OnClick {
        fun onSubmit()
        fun onCancel()
    }
}
