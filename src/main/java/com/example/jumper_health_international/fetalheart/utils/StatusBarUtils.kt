/*
 * Lets screens draw under the system bars and then make room for them: setTranslucentBar and
 * makeStatusBarTransparent rewrite a window's system UI flags and bar colours, while the three
 * view helpers resize views by the height from getStatusBarHeight. Bar heights are read by name
 * from platform dimension resources through MyApplication.instance, so no activity is needed to
 * get them. Nothing changes below Lollipop, except that replaceStatusBar hides its views there;
 * makeStatusBarTransparent acts only from Marshmallow.
 */
package com.example.jumper_health_international.fetalheart.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.example.jumper_health_international.MyApplication

/**
 * desc   : 状态栏工具类
 */
object StatusBarUtils {
    /**
     * 设置状态栏透明
     */
    fun setTranslucentBar(window: Window?, statusBar: Boolean = true, navigationBar: Boolean = false, isDarkStatusBar: Boolean = false) {
        if (window == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Builds the layout flags; the apply block on the hide-navigation constant runs only
            // when navigationBar is true, and it makes the navigation bar transparent as a side
            // effect while still yielding the constant's own value.
            val option = 0 or
                    (if (statusBar) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else 0) or
                    (if (navigationBar) View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.apply { window.navigationBarColor = Color.TRANSPARENT } else 0)
            // The light status bar flag, which gives dark icons, is added only from Marshmallow;
            // e.g. isDarkStatusBar with statusBar true gives LIGHT_STATUS_BAR or LAYOUT_STABLE or
            // LAYOUT_FULLSCREEN.
            val vis =
                (if (isDarkStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0) or option
            if (statusBar) {
                window.statusBarColor = Color.TRANSPARENT
            }
            // This assigns rather than ors, so any system UI flags set earlier on this decor view
            // are replaced.
            decorView.systemUiVisibility = vis
        }
    }

    /**
     * 替换View的高度使和状态栏高度一样
     */
    fun replaceStatusBar(vararg views: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (view in views) {
                if (null != view) {
                    view.visibility = View.VISIBLE
                    // Edits the height in place; reassigning the same params on the next line is
                    // what makes the view lay out again.
                    view.layoutParams.height = getStatusBarHeight()
                    view.layoutParams = view.layoutParams
                }
            }
        } else {
            // Below Lollipop, setTranslucentBar does nothing, so these placeholders are hidden
            // rather than sized.
            for (view in views) {
                view?.visibility = View.GONE
            }
        }
    }

    /**
     * ImageView高度增加状态栏的高度
     */
    fun setImageViewFitStatusBar(imageView: ImageView?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != imageView) {
            val layoutParams = imageView.layoutParams
            // Adds to the current height, so it expects a fixed pixel height, and repeated calls
            // stack: 200 px with a 72 px bar becomes 272, then 344.
            layoutParams.height += getStatusBarHeight()
            imageView.layoutParams = layoutParams
        }
    }

    /**
     * View高度增加状态栏的高度
     */
    fun setViewFitStatusBar(view: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != view) {
            val layoutParams = view.layoutParams
            // Same rule as setImageViewFitStatusBar: the offset is added again on every call.
            layoutParams.height += getStatusBarHeight()
            view.layoutParams = layoutParams
        }
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(): Int {
        // The returned value is in pixels, taken from the application's resources.
        val resources = MyApplication.instance.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /*获取NavigationBar的高度*/
    fun getNavBarHeight(): Int {
        val resources = MyApplication.instance.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // An id of 0 means the platform defines no such dimension, and 0 is returned.
        return if (resourceId != 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    fun makeStatusBarTransparent(activity: Activity?) {
        if (activity?.window == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)// 关闭 Translucent status
                // Hides both bars in sticky immersive mode, so a swipe shows them only briefly,
                // while the layout stays stable and extends under where they were.
                decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                // Needed for the statusBarColor set on the next line to be drawn by the window.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        }
    }
}
