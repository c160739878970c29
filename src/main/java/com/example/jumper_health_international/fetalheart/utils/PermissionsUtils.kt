/*
 * Checks runtime permissions through XXPermissions. If any permission is missing,
 * checkPermissionsOpen shows a non-cancelable PermissionsDialog whose buttons forward to the
 * caller's listener. When all permissions are granted, it calls onFinish at once instead. Neither
 * button requests permissions here, so the caller's onSubmit must do that.
 */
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
        fun onCancel()
        fun onFinish()
    }

    fun setPermissionsOnClick(onClick:PermissionsOnClick){
        PermissionsUtils.onClick = onClick
    }
    fun checkPermissionsOpen(context: FragmentActivity, permissions: Array<String>, title: String, content: String, permissionOnClick: PermissionsOnClick) {
        // Exactly one path fires: either a dialog button callback later, or onFinish now.
        if (lacksPermissions(context, permissions)) {
            val submitText = context.getString(R.string.agree)
            val dialog = PermissionsDialog(title, content,  submitText)
            // Making the dialog non-cancelable blocks back presses and outside taps from closing
            // it without a callback.
            dialog.isCancelable = false
            dialog.setOnClicks(object : PermissionsDialog.OnClick {
                override fun onSubmit() {
                    // The listener runs before the dialog is dismissed.
                    permissionOnClick.onSubmit()
                    dialog.dismiss()
                }

                override fun onCancel() {
                    permissionOnClick.onCancel()
                    dialog.dismiss()
                }
            })
            dialog.show(context.supportFragmentManager, "fetalheartBindDialog")
        } else {
            permissionOnClick.onFinish()
        }
    }


    /**
     * Returns true at the first missing permission and stops the scan. An empty array returns
     * false, so checkPermissionsOpen goes straight to onFinish.
     */
    fun lacksPermissions(context: Context, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (!hasPermission(context, permission)) {
                Log.e("lacksPermissions", "$permission true")
                return true
            } else {
                Log.e("lacksPermissions", "$permission false")
            }
        }
        return false
    }

    // 判断是否已授予权限
    private fun hasPermission(context: Context?, permission: String?): Boolean {
        return XXPermissions.isGrantedPermission(context, permission)
    }
}
