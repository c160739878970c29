/*
 * A DialogFragment base that inflates a given layout, passes the view to the subclass's initData,
 * and after the activity is created makes the window background transparent and sizes it by the
 * mode that dialogType returns. The MATCH_WIDTH, MATCH_HEIGHT and MATCH_ALL modes stretch the
 * window, while NONE leaves it wrap-content and lets the subclass adjust the attributes in
 * setLayoutParams. show adds the fragment only when no fragment with the same tag is present, and
 * dismiss ignores exceptions and allows state loss. The stored dismiss listener runs only while
 * callListener is true, and both stored listeners are cleared on each dismiss. Releasing the back
 * key closes the dialog through onBackPressed, unless the parent fragment is itself a BaseDialog.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.example.jumper_health_international.R

abstract class BaseDialog(
    private val layoutId: Int,
    private var style: Int = 0
) : DialogFragment(), DialogInterface.OnKeyListener, DialogInterface.OnShowListener {


    /**
     * Decides whether onDismiss calls the stored dismiss listener; each show resets it to true and
     * dismiss(Boolean) overrides it for one dismissal.
     */
    private var callListener = true
    private var onShowListener: DialogInterface.OnShowListener? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * setFullScreen reads these modes; any other value, such as 2, gives wrap-content in both
     * directions and skips the setLayoutParams hook.
     */
    companion object {
        const val MATCH_WIDTH = 1
        const val MATCH_ALL = 3
        const val MATCH_HEIGHT = 4
        const val NONE = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with a null root means the layout_* attributes on the layout's root element
        // are not applied; the window attributes set later decide the size.
        val view = inflater.inflate(layoutId, null)
        // Depends on the dialog already existing at this point; if dialog is null, no key listener
        // is attached.
        setKeyListener()
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(view)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window is set up here, once the dialog has its content, so that the attribute
        // changes below are not lost.
        val dialogType = dialogType()

        getWindow()?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setFullScreen(this, dialogType)
        }

        dialog?.setOnShowListener(this)
    }

    private var isDismiss: Boolean = false

    private fun getWindow() = dialog?.window

    /**
     * Only the key-up of back is handled, so the down event does not also close the dialog;
     * returning false leaves the key to default handling, as it does when the parent is a
     * BaseDialog.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            true -> if (parentFragment !is BaseDialog) return onBackPressed() else false
            else -> false
        }
    }

    /**
     * Returns true to consume the back key; subclasses can override to keep the dialog open.
     */
    open fun onBackPressed(): Boolean {
        dismiss()
        return true
    }

    private fun setKeyListener() {
        dialog?.setOnKeyListener(this)
    }

    open fun setStyle() {
        // A style of 0 means the caller gave none, so the shared base style is used.
        val st = if (style == 0) R.style.Base_DialogFragment else style
        setStyle(STYLE_NORMAL, st)
    }


    /**
     * For example, MATCH_WIDTH (1) gives MATCH_PARENT width and WRAP_CONTENT height. For NONE,
     * both start as wrap-content, and the hook may change lp before it is written back to the
     * window.
     */
    private fun setFullScreen(wd: Window?, type: Int) {
        wd ?: return

        val view = wd.decorView

        // Clearing the decor padding lets MATCH_PARENT reach the screen edges.
        view.setPadding(0, 0, 0, 0)

        val lp = wd.attributes
        lp.width = when (type == BaseDialog.MATCH_ALL || type == BaseDialog.MATCH_WIDTH) {
            true -> WindowManager.LayoutParams.MATCH_PARENT
            false -> WindowManager.LayoutParams.WRAP_CONTENT
        }

        lp.height = when (type == BaseDialog.MATCH_ALL || type == BaseDialog.MATCH_HEIGHT) {
            true -> WindowManager.LayoutParams.MATCH_PARENT
            false -> WindowManager.LayoutParams.WRAP_CONTENT
        }

        if (type == BaseDialog.NONE) {
            setLayoutParams(lp)
        }

        wd.attributes = lp
    }

    open fun setLayoutParams(lp: WindowManager.LayoutParams?) {

    }

    fun setAnimations(animStyleRes: Int) {
        val wd = getWindow() ?: return
        wd.setWindowAnimations(animStyleRes)
    }

    /**
     * A call with no arguments resolves to this parameterless overload rather than to the one with
     * a default parameter.
     */
    fun setTranslucentStatus() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                getWindow()?.run {
                    decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.TRANSPARENT
                }
            }
            else -> {
                getWindow()?.run {
                    @Suppress("DEPRECATION")
                    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
        }
    }

    /**
     * @param isDarkStatusBar Dark light of the status bar icon
     */
    fun setTranslucentStatus(isDarkStatusBar: Boolean = false) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                getWindow()?.run {
                    decorView.systemUiVisibility = when {
                        // The light-status-bar flag exists only from M onward and makes the status
                        // bar icons dark.
                        isDarkStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        else -> View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.TRANSPARENT
                }
            }
            else -> {
                getWindow()?.run {
                    @Suppress("DEPRECATION")
                    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
        }
    }


    fun setGravity(gravity: Int) {
        getWindow()?.setGravity(gravity)
    }


    protected abstract fun initData(view: View)

    open fun dialogType() = BaseDialog.NONE

    /**
     * Returns 0 when the fragment has no context.
     */
    fun getCol(colorRes: Int): Int {
        return context?.run { ContextCompat.getColor(this, colorRes) } ?: 0
    }

    /**
     * Returns null when the fragment has no context.
     */
    fun getStr(stringRes: Int): String? {
        return context?.run { getString(stringRes) }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        callListener = true
        // Pending transactions are flushed first, so a fragment added earlier with the same tag is
        // found and not added a second time.
        manager.executePendingTransactions()
        val f = manager.findFragmentByTag(tag)
        if (f == null) {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            // commitAllowingStateLoss lets show run even after the host has saved its state.
            transaction.commitAllowingStateLoss()
        }
        isDismiss = false
    }

    override fun dismiss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * Passing false stops the dismiss listener from running for this dismissal only; the next show
     * sets callListener back to true.
     */
    fun dismiss(callListener: Boolean) {
        this.callListener = callListener
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The listeners are cleared after use, so each one can run at most once per showing.
        if (onDismissListener != null && callListener) onDismissListener?.onDismiss(dialog)
        onDismissListener = null
        onShowListener = null
        isDismiss = true
    }

    override fun onShow(dialog: DialogInterface) {
        // The show listener is removed on first show, so the stored listener is forwarded only
        // once.
        this.dialog?.setOnShowListener(null)
        onShowListener?.onShow(dialog)
    }
}
