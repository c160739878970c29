package com.example.jumper_health_international.fetalheart.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 *
 * create an instance
 * RvUtils.with(this@Activity).layoutManager(GridLayoutManager(this@Activity,2)).dividerHeight(20).drawableId(R.drawable.divider_shape).adapter(RvAdapter()).into(recyclerView)
 */
class RvUtils private constructor (private val context:Context?){
    private var layoutManager:RecyclerView.LayoutManager?= null
    private var itemDecoration:RecyclerView.ItemDecoration?= null
    private var listener: RecyclerView.OnItemTouchListener?= null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var drawableId:Int = 0
    private var dividerHeight:Int = 0
    private var enableAnim :Boolean = false
    private var isDrawDivider :Boolean = false
    private var isDrawLast :Boolean = true
    private var dividerColor:Int = 0
    private var orientation : Int = RecyclerView.VERTICAL
    private var dividerOrientation : Int = RecyclerView.VERTICAL
    private var isScrollVertical = true
    private var isScrollHorizontal = true
    private var isGridLayout :Boolean = false
    private var gridRow :Int = 0
    /**
     * row is the span count. It is used only when no layoutManager is supplied and must be at
     * least 1, or GridLayoutManager throws.
     */
    fun gridLayout(row:Int):RvUtils{
        this.isGridLayout = true
        gridRow = row
        return this
    }
    /**
     * to set the layoutManager
     * @param layoutManager LayoutManager
     * @return this
     */
    fun layoutManager(layoutManager: RecyclerView.LayoutManager?):RvUtils{
        this.layoutManager = layoutManager
        return this
    }

    /**
     * to set the itemDecoration,default is null
     * @param itemDecoration ItemDecoration
     * @return this
     */
    fun itemDecoration(itemDecoration:RecyclerView.ItemDecoration?):RvUtils{
        this.itemDecoration = itemDecoration
        // Setting a decoration turns dividers on. A later isDrawDivider(false) still wins, because
        // into() adds the decoration only while the flag is true.
        isDrawDivider =  true
        return this
    }

    fun enableItemAnim(enableAnim:Boolean):RvUtils{
        this.enableAnim = enableAnim
        return this
    }

    /**
     *
     * @param orientation Int
     * @return RvUtils
     */
    fun orientation(orientation:Int):RvUtils{
        this.orientation = orientation
        return this
    }

    /**
     *
     * @param isScrollVertical Boolean
     * @return RvUtils
     */
    fun scrollVertical(isScrollVertical:Boolean) : RvUtils{
        this.isScrollVertical = isScrollVertical
        return this
    }

    /**
     *
     * @param isScrollHorizontal Boolean
     * @return RvUtils
     */
    fun ScrollHorizontal(isScrollHorizontal:Boolean):RvUtils{
        this.isScrollHorizontal = isScrollHorizontal
        return this
    }

    /**
     *
     * @param orientation Int
     * @return RvUtils
     */
    fun dividerOrientation(orientation: Int):RvUtils{
        this.dividerOrientation = orientation
        return this
    }

    /**
     *  whether drawDivider for the last item , default is true
     * @param isDrawLast Boolean
     * @return RvUtils
     */
    fun isDrawLast(isDrawLast:Boolean):RvUtils{
        this.isDrawLast = isDrawLast
        return this
    }

    /**
     * to set the drawableId
     * @param drawableId Int
     * @return this
     */
    fun drawableId(drawableId:Int):RvUtils{
        // Values of 0 or below are ignored and keep the earlier id and flag.
        if (drawableId>0){
            this.drawableId = drawableId
            isDrawDivider = true
        }
        return this
    }

    /**
     * set false if there is no need for a divider
     * @param isDrawDivider Boolean
     * @return RvUtils
     */
    fun isDrawDivider(isDrawDivider:Boolean):RvUtils{
        this.isDrawDivider = isDrawDivider
        return this
    }

    /**
     * to set the dividerHeight
     * @param dividerHeight Int
     * @return this
     */
    fun dividerHeight(dividerHeight: Int):RvUtils{
        if (dividerHeight>0){
            isDrawDivider = true
            this.dividerHeight = dividerHeight
        }
        return this
    }

    /**
     * to set the dividerColor
     * @param dividerColor Int
     * @return this
     */
    fun dividerColor(dividerColor: Int):RvUtils{
        // A colour of 0 counts as "not set" when into() picks the divider type.
        this.dividerColor = dividerColor
        return this
    }

    /**
     * to set the dividerColorRes
     * @param colorRes Int
     * @return this
     */
    fun dividerColorRes(@ColorRes colorRes: Int):RvUtils{
        // With a null context the colour stays unchanged.
        if (context == null) {
            return this
        }
        return dividerColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * to set the onItemTouchListener
     * @param listener OnItemTouchListener
     * @return this
     */
    fun listener(listener:RecyclerView.OnItemTouchListener?):RvUtils{
        this.listener = listener
        return this
    }

    /**
     * to set the adapter
     * @param adapter RecyclerView.Adapter<*>?
     * @return this
     */
    fun adapter(adapter:RecyclerView.Adapter<*>?):RvUtils{
        this.adapter = adapter
        return this
    }

    /**
     * bind your recyclerview

     * @param recyclerview RecyclerView
     * @return this
     */
    fun into(recyclerview:RecyclerView?):RecyclerView?{
        this.setRecycleView(recyclerview)
        return recyclerview
    }

    fun drawable(drawable: Drawable?):RvUtils{

        return this
    }

    /**
     * set the items for recyclerview
     * @param recycleView RecyclerView?
     */
    private fun setRecycleView(recycleView:RecyclerView?){
        if (recycleView == null) {
            RuntimeException("you must set method into(RecyclerView recyclerView) fist...")
            return
        }
        //for layoutManager无则创建,默认线性布局
        if (layoutManager == null){
            // Built only when no layoutManager was given, so orientation, grid and scroll flags have
            // no effect on a supplied one.
            layoutManager = if (isGridLayout){
                object : GridLayoutManager(context,gridRow,orientation,false){
                    override fun canScrollVertically(): Boolean {
                        // Scrolling is allowed only along orientation and only if its flag is set,
                        // e.g. VERTICAL with scrollVertical(false) leaves the list unable to
                        // scroll.
                        return isScrollVertical && orientation == LinearLayoutManager.VERTICAL
                    }

                    override fun canScrollHorizontally(): Boolean {
                        return isScrollHorizontal && orientation == LinearLayoutManager.HORIZONTAL
                    }
                }
            }else{
                object : LinearLayoutManager(context,orientation,false){
                    override fun canScrollVertically(): Boolean {
                        return isScrollVertical && orientation == LinearLayoutManager.VERTICAL
                    }

                    override fun canScrollHorizontally(): Boolean {
                        return isScrollHorizontal && orientation == LinearLayoutManager.HORIZONTAL
                    }
                }
            }
        }
        //for itemdecoration
        if(itemDecoration == null&&isDrawDivider){
            // With no drawable, height or colour set, a stock vertical divider is used, ignoring
            // dividerOrientation.
            if (drawableId ==0&&dividerHeight==0&&dividerColor==0){
                itemDecoration = DividerItemDecoration(context,RecyclerView.VERTICAL)
            }else {
                // A drawable takes precedence over height and colour.
                if (drawableId!=0){
                    itemDecoration = DividerBaseItemDecoration(context,dividerOrientation, drawableId, isDrawLast,)
                }else{
                    itemDecoration = DividerBaseItemDecoration(context,dividerOrientation, dividerHeight, dividerColor,isDrawLast)
                }
            }
        }
        if (layoutManager !=null) {
            recycleView.layoutManager = layoutManager
        }else {
            RuntimeException("you must set layoutManager fist...")
            return
        }
        // addItemDecoration appends, so calling into() twice on the same view draws the divider
        // twice.
        if(itemDecoration!=null&&isDrawDivider){
            recycleView.addItemDecoration(itemDecoration!!)
        }
        if(listener!= null){
            recycleView.addOnItemTouchListener(listener!!)
        }
        recycleView.adapter = adapter
        val animator = recycleView.itemAnimator
        //防止item刷新闪烁
        if (animator is SimpleItemAnimator) {
            // Default false: notifyItemChanged then swaps content without the change crossfade.
            animator.supportsChangeAnimations = enableAnim
        }

    }

    companion object{

        const val HORIZONTAL_LIST = RecyclerView.HORIZONTAL

        const val VERTICAL_LIST = RecyclerView.VERTICAL

        /**
         * 2 lies outside RecyclerView's HORIZONTAL (0) and VERTICAL (1), so it cannot be mistaken
         * for either.
         */
        const val BOTH_SET = 2

        fun with(context: Context?):RvUtils{
            return RvUtils(context)
        }
        @SuppressLint("MissingPermission")
        fun isHaveBleFeature(context: Context):Boolean {
            // Any exception from the feature query counts as no BLE support.
            return try {
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            } catch (e: Exception) {
                false
            }

        }
        @SuppressLint("MissingPermission")
        fun isEnabled(context: Context) :Boolean{
            val mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val mBluetoothAdapter = mBluetoothManager.getAdapter()
            // A device without Bluetooth has no adapter and reports not enabled.
            return if (mBluetoothAdapter == null){
                false
            }else mBluetoothAdapter.isEnabled
        }

    }
}
