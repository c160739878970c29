/*
 * Activity base that adds a ViewModel, a shared loading dialog and adapter empty views on top of
 * the bound layout. initView creates the ViewModel, registers it on the activity lifecycle, then
 * observes its showLoading flag, which drives showLoading and hideLoading. One LoadingDialog is
 * created lazily and reused by every showLoading overload, and subclasses supply the ViewModel
 * type through viewModelClass.
 */
package com.example.jumper_health_international.fetalheart.base

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.jumper_health_international.R
import com.example.jumper_health_international.databinding.EmptyLayoutBinding
import com.example.jumper_health_international.fetalheart.dialog.LoadingDialog
import com.tencent.mmkv.MMKV

/**
 *    desc   : BaseVMActivity
 */
abstract class BaseVMActivity<VB : ViewBinding, VM : BaseViewModel>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB) : BaseBindActivity<VB>(inflate),
    View.OnClickListener {
    protected var loading: LoadingDialog? = null
    protected var emptyBinding: ViewBinding? = null
    protected lateinit var mViewModel: VM
    var mmkv: MMKV? = null
    /**
     * Read only when the dialog is first created, so changing it later has no effect on an
     * existing dialog.
     */
    var cancel: Boolean = true

    /**
     * Order matters: observe reads mViewModel, which is lateinit and is set only by initViewModel.
     */
    override fun initView() {
        initViewModel()
        observe()
    }

    open fun observe() {
        mViewModel.showLoading.observe(this) {
            // Null values are ignored; true shows the dialog and false dismisses it.
            it?.let {
                if (it) showLoading() else hideLoading()
            }
        }
    }

    private fun initViewModel() {
        // Scoped to this activity, so the same instance comes back across configuration changes;
        // registering it as a lifecycle observer lets it follow this activity's lifecycle events.
        mViewModel = ViewModelProvider(this)[viewModelClass()]
        lifecycle.addObserver(mViewModel)
    }

    override fun onClick(v: View) {

    }

    open fun showLoading() {
        if (loading == null) {
            loading = LoadingDialog(this, cancel).also {
                // Back while the dialog has focus finishes the whole activity rather than only
                // closing the dialog.
                it.setOnKeyListener { dialog, keyCode, event ->
                    return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        true
                    } else {
                        false
                    }
                }
            }
        }
        loading?.show()
    }

    open fun hideLoading() {
        loading?.dismiss()
    }

    open fun showLoading(text: String) {
        if (loading == null) {
            loading = LoadingDialog(this, cancel).also {
                it.setOnKeyListener { dialog, keyCode, event ->
                    return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        true
                    } else {
                        false
                    }
                }
            }
        }
        loading?.binding?.tvMsg?.text = text
        loading?.show()
    }

    /**
     * The cancel argument is used only when no dialog exists yet; an existing dialog keeps the
     * flag it was built with.
     */
    open fun showLoading(text: String, cancel: Boolean) {
        if (loading == null) {
            loading = LoadingDialog(this, cancel).also {
                it.setOnKeyListener { dialog, keyCode, event ->
                    return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        true
                    } else {
                        false
                    }
                }
            }
        }
        loading?.binding?.tvMsg?.text = text
        loading?.show()
    }

    override fun onDestroy() {
        // Dismissed before super so the dialog window is not left attached to a destroyed
        // activity.
        loading?.dismiss()
        super.onDestroy()
    }

    protected abstract fun viewModelClass(): Class<VM>
    // 为 BaseQuickAdapter 添加空布局
    open fun initEmpty() {
        emptyBinding = EmptyLayoutBinding.inflate(layoutInflater)
    }

    fun setEmptyText(text: String) {
        // Does nothing until initEmpty has run, since emptyBinding starts null.
        val emptyText = emptyBinding?.root?.findViewById<TextView>(R.id.empty_view_title)
        emptyText?.text = text
    }

    open fun setAdapterEmpty(adapter: BaseQuickAdapter<*, *>) {
        // Each call inflates a fresh empty layout, so setEmptyText afterwards affects only the
        // view attached to the most recent adapter.
        initEmpty()
        emptyBinding?.let {
            adapter.setEmptyView(it.root)
        }
    }

    open fun setAdapterEmpty(adapter: BaseQuickAdapter<*, *>, content: String) {
        initEmpty()
        emptyBinding?.let {
            it.root.findViewById<TextView>(R.id.empty_view_title).text = content
            adapter.setEmptyView(it.root)
        }
    }

    open fun setAdapterEmptys(adapter: BaseQuickAdapter<*, *>, content: String, resource: Int) {
        initEmpty()
        emptyBinding?.let {
            it.root.findViewById<TextView>(R.id.empty_view_title).text = content
            it.root.findViewById<ImageView>(R.id.empty_view_loading).setBackgroundResource(resource)
            adapter.setEmptyView(it.root)
        }
    }
}
