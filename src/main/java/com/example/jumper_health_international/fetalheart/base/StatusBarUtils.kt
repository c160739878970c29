/*
 * Helpers that make the status and navigation bars transparent and size views to the status bar
 * height. Heights come from the platform's status_bar_height and navigation_bar_height dimens,
 * read through the application's resources, so no activity context is needed. Bar changes are
 * skipped below Lollipop, and below Marshmallow for makeStatusBarTransparent.
 */
package com.example.jumper_health_international.fetalheart.base

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.example.jumper_health_international.MyApplication

object StatusBarUtils {

    /**
     * 设置状态栏和底部导航栏 透明
     *
     * @param window
     * @param statusBar true：透明，false：默认
     * @param navigationBar true：透明，false：默认
     * @param isDarkStatusBar true：Android M 以上有效，状态栏字体颜色改为黑色
     */
    fun setTranslucentBar(window: Window?, statusBar: Boolean = true, navigationBar: Boolean = false, isDarkStatusBar: Boolean = false) {
        if (window == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var uiFlags = 0
            val decorView = window.decorView

            // Example: statusBar true, navigationBar false and isDarkStatusBar true on M or later
            // give LAYOUT_STABLE | LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR, so content draws under a
            // transparent bar with dark icons.
            uiFlags = if (statusBar) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else 0
            if (navigationBar) {
                // Without a status flag, LAYOUT_FULLSCREEN is still added; statusBar false with
                // navigationBar true yields LAYOUT_FULLSCREEN | LAYOUT_HIDE_NAVIGATION.
                if (uiFlags == 0) uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                window.navigationBarColor = Color.TRANSPARENT
            }
            if (isDarkStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            if (statusBar) {
                window.statusBarColor = Color.TRANSPARENT
            }
            // Assigns rather than ORs, so any systemUiVisibility flags set earlier are replaced.
            decorView.systemUiVisibility = uiFlags
        }
    }

    /**
     * 替换状态栏显示
     *
     * @param views  需要替换的View
     */
    fun replaceStatusBar(vararg views: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (view in views) {
                if (view == null) continue
                view.visibility = View.VISIBLE
                // Gives the view a fixed height equal to the status bar; reassigning layoutParams
                // afterwards makes it request a new layout.
                view.layoutParams.height = getStatusBarHeight()
                view.layoutParams = view.layoutParams
            }
        } else {
            // setTranslucentBar does nothing below Lollipop, so these placeholder views are hidden
            // and take no space.
            for (view in views) {
                if (view != null) {
                    view.visibility = View.GONE
                }
            }
        }
    }


    /**
     * ImageView 高度增加状态栏高度
     * @param imageView
     */
    fun setImageViewFitStatusBar(imageView: ImageView?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || imageView == null) {
            return
        }

        val layoutParams = imageView.layoutParams
        // Adds to the current height, so each call grows it again; a height of 100 px becomes 100
        // plus the status bar height.
        layoutParams.height += getStatusBarHeight()
        imageView.layoutParams = layoutParams
    }


    /**
     * View 高度增加状态栏高度
     * @param view
     */
    fun setViewFitStatusBar(view: View?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || view == null) {
            return
        }

        val layoutParams = view.layoutParams
        layoutParams.height += getStatusBarHeight()
        view.layoutParams = layoutParams
    }


    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(): Int {
        val resources = MyApplication.instance.resources
        // getIdentifier finds the framework dimen by name, and the value is converted to whole
        // pixels for the current density.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        //根据资源ID,获取相应的尺寸值
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 获取底部导航栏高度
     */
    fun getNavBarHeight(): Int {
        val resources = MyApplication.instance.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen does not exist, in which case 0 is returned
        // without a lookup.
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    /**
     * 透明状态栏
     */
    fun makeStatusBarTransparent(activity: Activity?) {
        if (activity == null || activity.window == null) {
            return
        }
        // 6.0 以上用这种方式全透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Hides both bars and lays content out behind them; IMMERSIVE_STICKY lets a swipe show
            // the bars briefly before they hide again.
            activity.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            // Needed for statusBarColor to take effect; clearing FLAG_TRANSLUCENT_STATUS first
            // stops the system drawing its own translucent scrim.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

}
