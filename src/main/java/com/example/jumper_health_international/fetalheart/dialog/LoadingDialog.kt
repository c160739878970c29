/*
 * Shows a loading dialog whose image runs a ProgressDrawable animation. The layout is inflated
 * through view binding in onCreate. The animation starts there and again each time the window
 * attaches, and stops when it detaches, so it runs only while the dialog is on screen.
 */
package com.example.jumper_health_international.fetalheart.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import com.example.jumper_health_international.R
import com.example.jumper_health_international.databinding.DialogLoadingLayoutBinding
import com.example.jumper_health_international.fetalheart.widget.ProgressDrawable

class LoadingDialog : Dialog {
    /**
     * Inflation is deferred until first access because layoutInflater needs the dialog's context,
     * which is only set once construction finishes.
     */
    val binding: DialogLoadingLayoutBinding by lazy {
        DialogLoadingLayoutBinding.inflate(layoutInflater)
    }

    val drawable = ProgressDrawable()
    /**
     * Only feeds setCanceledOnTouchOutside in onCreate, so changing it after the dialog is first
     * shown has no effect. The cancelable constructor sets it too, so a dialog made not cancelable
     * stays so.
     */
    var cancel = true

    constructor(context: Context) : super(context, R.style.Base_DialogFragment_Loading)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancel: Boolean) : super(context, R.style.Base_DialogFragment_Loading) {
        this.cancel = cancel
    }

    /**
     * This constructor passes no theme, so the platform's default dialog theme is used instead of
     * the loading style.
     */
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        this.cancel = cancelable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.image.setImageDrawable(drawable)
        drawable.start()
        setCanceledOnTouchOutside(cancel)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animation once the window is gone, so a hidden dialog does not keep redrawing.
        drawable.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onCreate runs only once per dialog, so re-showing a dismissed dialog relies on this call
        // to restart the animation.
        drawable.start()
    }
}
