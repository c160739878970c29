package com.example.jumper_health_international.fetalheart.utils

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.example.jumper_health_international.R
import com.example.jumper_health_international.fetalheart.dialog.PermissionsDialog
import com.hjq.permissions.XXPermissions

object PermissionsUtils {

    var onClick: PermissionsOnClick? = null

    interface PermissionsOnClick {
        fun onSubmit()
        fun onCannel()
        fun onFinish()
    }

    fun setPermissionsOnClick(onClick:PermissionsOnClick){
        PermissionsUtils.onClick = onClick
    }
    /**
     * The dialog appears only when lacksPermissions is true, otherwise onFinish fires at once. It
     * isn't cancelable, so the user must press a button. Each button only forwards to the callback
     * and dismisses, and asking for the permission is up to the callback.
     */
    fun checkPermissionsOpen(contex: FragmentActivity, permissionsREAD: Array<String>, title: String, content: String, permissionOnClick: PermissionsOnClick) {
        if (lacksPermissions(contex, permissionsREAD)) {
            val noSubmit = contex.getString(R.string.agree)
            val dialog = PermissionsDialog(title, content,  noSubmit)
            dialog.isCancelable = false
            dialog.setOnClicks(object : PermissionsDialog.OnClick {
                override fun onSubmit() {
                    permissionOnClick.onSubmit()
                    dialog.dismiss()
                }

                override fun onCannel() {
                    permissionOnClick.onCannel()
                    dialog.dismiss()
                }
            })
            dialog.show(contex.supportFragmentManager, "fetalheartBindDialog")
        } else {
            permissionOnClick.onFinish()
        }
    }


    /**
     * Returns true at the first permission that isn't granted, and false for an empty array. The
     * log marks a missing permission with "true".
     */
    fun lacksPermissions(mContexts: Context, permissionsREAD: Array<String>): Boolean {
        for (permission in permissionsREAD) {
            if (!lacksPermission(mContexts, permission)) {
                Log.e("lacksPermissions", "$permission true")
                return true
            } else {
                Log.e("lacksPermissions", "$permission false")
            }
        }
        return false
    }

    // 判断是否已授予权限
    private fun lacksPermission(mContexts: Context?, permission: String?): Boolean {
        // True when the permission is already granted.
        return XXPermissions.isGrantedPermission(mContexts, permission)
    }
}
