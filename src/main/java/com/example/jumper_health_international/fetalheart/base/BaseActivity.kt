/*
 * Fixes the order every screen is built in: onCreate either inflates the shared title-bar layout
 * and hands its content container to initLayoutView, or passes null, then runs initView and
 * initData. The title-bar setters look their views up by id on each call, so they need the base
 * layout or a layout with the same ids. At most one receiver is registered at a time.
 */
package com.example.jumper_health_international.fetalheart.base

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.example.jumper_health_international.R

/**
 * The screens' base: a title bar (back image, title, line, left and right icons, right text) above
 * a content container, which the screen fills in initLayoutView, then initView and initData run in
 * that order. registerReceiver(actions) hands the broadcasts to receiverUpdate until onDestroy.
 */
abstract class BaseActivity : FragmentActivity(), OnReceiverCallbackListener {

    private var receiver: BaseBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (userBaseLayout()) {
            setContentView(R.layout.activity_base)
            initLayoutView(findViewById(R.id.base_content))
        } else {
            // No layout has been set here, so the screen's own initLayoutView has to set its
            // content before initView looks for views.
            initLayoutView(null)
        }
        initView()
        // initData comes last, once the views exist; it is abstract, so every screen must supply
        // it.
        initData()
    }

    /** Whether the screen sits under the base title bar. */
    open fun userBaseLayout(): Boolean = true

    open fun initLayoutView(parent: ViewGroup?) {}

    open fun initView() {}

    abstract fun initData()

    override fun receiverUpdate(intent: Intent?) {}

    fun registerReceiver(vararg actions: String) {
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        // A second call replaces the first: the old receiver is unregistered before the new one is
        // made, and the new filter holds only the new actions.
        receiver?.let { unregisterReceiver(it) }
        receiver = BaseBroadcastReceiver(this).also { registerReceiver(it, filter) }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity.
        receiver?.let { unregisterReceiver(it) }
        receiver = null
        super.onDestroy()
    }

    fun setTopTitle(title: String) {
        findViewById<TextView>(R.id.base_title).text = title
    }

    fun setTopTitle(@StringRes resId: Int) {
        findViewById<TextView>(R.id.base_title).setText(resId)
    }

    fun setTopTitleBack(@ColorInt color: Int) {
        findViewById<View>(R.id.base_title_bar).setBackgroundColor(color)
    }

    fun setTopLine(visibility: Int) {
        findViewById<View>(R.id.base_top_line).visibility = visibility
    }

    fun setLeftImg(listener: View.OnClickListener) {
        findViewById<View>(R.id.base_back).setOnClickListener(listener)
    }

    fun setRightTextGone(gone: Boolean) {
        findViewById<View>(R.id.base_right_text).visibility = if (gone) View.GONE else View.VISIBLE
    }

    fun setLeftIcons(@DrawableRes resId: Int, listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.base_left_icon).apply {
            setImageResource(resId)
            setOnClickListener(listener)
            // Setting an icon also shows it; setLeftIconsVisibility can hide the left one again.
            visibility = View.VISIBLE
        }
    }

    fun setRightIcons(@DrawableRes resId: Int, listener: View.OnClickListener) {
        findViewById<ImageView>(R.id.base_right_icon).apply {
            setImageResource(resId)
            setOnClickListener(listener)
            visibility = View.VISIBLE
        }
    }

    fun setLeftIconsVisibility(visible: Boolean) {
        findViewById<View>(R.id.base_left_icon).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
