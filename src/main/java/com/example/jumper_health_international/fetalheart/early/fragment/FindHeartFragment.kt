package com.example.jumper_health_international.fetalheart.early.fragment

import android.view.View
import com.example.jumper_health_international.R
import com.example.jumper_health_international.databinding.DialogFindFetalheartBinding
import com.example.jumper_health_international.fetalheart.dialog.BaseDialog

/**
 * The guide to finding the fetal heartbeat. isCancel lets the user leave it with back (onCancel);
 * otherwise only its button closes it (onSubmit). The listening player shows only when asked for,
 * and the gestational week, when known, is named in the text.
 */
class FindHeartFragment(
    private val showMediaPlayer: Boolean,
    private val isCancel: Boolean,
    private val week: Int
) : BaseDialog(R.layout.dialog_find_fetalheart) {

    private var findHeartBind: FindHeartBind? = null

    interface FindHeartBind {
        fun onSubmit()
        fun onCancel() {}
    }

    fun setFindHeartBinds(bind: FindHeartBind) {
        findHeartBind = bind
    }

    override fun initData(view: View) {
        isCancelable = isCancel
        val binding = DialogFindFetalheartBinding.bind(view)
        binding.llListen.visibility = if (showMediaPlayer) View.VISIBLE else View.GONE
        binding.tvContent.visibility = if (week > 0) View.VISIBLE else View.GONE
        binding.tvContent.text = getString(R.string.find_heart_week, week)
        binding.submit.setOnClickListener {
            dismiss()
            findHeartBind?.onSubmit()
        }
    }

    override fun onBackPressed(): Boolean {
        if (isCancel) {
            dismiss()
            findHeartBind?.onCancel()
        }
        return true
    }
}
