/*
 * Inflates the activity's binding with the constructor-supplied function, attaching it to the base
 * layout's parent when userBaseLayout() is true and otherwise using it directly as the content
 * view.
 */
package com.example.jumper_health_international.fetalheart.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 *    desc   : BaseBindActivity
 *    <p></p>
 *    注：根据 userBaseLayout() 决定 VB 挂到 parent 上，还是直接作为 ContentView
 */
abstract class BaseBindActivity<VB : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB) : BaseActivity() {

    /**
     * Lateinit, so reading it before initLayoutView runs throws.
     */
    lateinit var binding: VB

    override fun initLayoutView(parent: ViewGroup?) {
        if (userBaseLayout()) {
            binding = inflate.invoke(layoutInflater, parent, true)
        } else {
            binding = inflate.invoke(layoutInflater, null, false)
            setContentView(binding.root)
        }
    }

}
