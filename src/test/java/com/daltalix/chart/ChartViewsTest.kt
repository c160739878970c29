/*
 * Renders chart views under Robolectric's native graphics and checks pixels at positions that the
 * views' own helpers give: dataStartX, perSample, fhrY, startX, cellWidth, cellHeight. layout
 * sizes and lays out a bare view, while show puts a view in an Activity and drains the main looper
 * so scroll parents and posted work take effect. darkNear and colorNear search a small square
 * around a point, so a line drawn a pixel off still passes. Positions come from the views, so the
 * checks follow any change of scale as long as drawing and helpers agree.
 */
package com.daltalix.chart

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.daltalix.chart.detail.FetalRecords
import com.daltalix.chart.premature.PrematureFetalHeartChart
import com.daltalix.chart.premature.detail.ADDetailFetalHeartPlayChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** shows the view on a screen and lets the host lay it out */
    private fun show(view: View, width: Int, height: Int) {
        // setup() runs the Activity through create, start and resume, so the content view gets
        // attached to a window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(view, ViewGroup.LayoutParams(width, height))
        // Runs the pending layout passes and posted runnables before the test looks at sizes or
        // scroll offsets.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layout(view: View, width: Int, height: Int) {
        // EXACTLY specs force the given size whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /** some pixel within two of (x, y) is dark: a line passes there */
    private fun darkNear(bitmap: Bitmap, x: Float, y: Float): Boolean {
        for (dx in -2..2) for (dy in -2..2) {
            // Coordinates are clamped to the bitmap, so points at an edge search inward instead of
            // throwing.
            val px = bitmap.getPixel((x + dx).toInt().coerceIn(0, bitmap.width - 1), (y + dy).toInt().coerceIn(0, bitmap.height - 1))
            // Dark means mostly opaque with low red and green, so white background and the shaded
            // band both fail the test.
            if (Color.alpha(px) > 100 && Color.red(px) < 0xa0 && Color.green(px) < 0x80) return true
        }
        return false
    }

    private fun colorNear(bitmap: Bitmap, x: Float, y: Float, test: (Int) -> Boolean): Boolean {
        // Not clamped: callers must keep the point at least one pixel inside the bitmap.
        for (dx in -1..1) for (dy in -1..1) if (test(bitmap.getPixel((x + dx).toInt(), (y + dy).toInt()))) return true
        return false
    }

    @Test
    fun lineChartDrawsItsDataWhereTheValuesPutIt() {
        val view = FHRAndTocoChartLineView(context, null)
        // Sample 30 sits in the middle of the 155 plateau and sample 90 in the middle of the 85
        // plateau, so each check lands away from the step between them.
        repeat(60) { view.addData(155) }
        repeat(60) { view.addData(85) }
        layout(view, 600, 400)
        val bitmap = view.ToBitmap()
        assertTrue(darkNear(bitmap, view.dataStartX() + 30 * view.perSample(), view.fhrY(155)))
        assertTrue(darkNear(bitmap, view.dataStartX() + 90 * view.perSample(), view.fhrY(85)))
        // The negative check shows the line is not drawn at 85 over the first plateau.
        assertTrue(!darkNear(bitmap, view.dataStartX() + 30 * view.perSample(), view.fhrY(85)))
    }

    @Test
    fun gridAndRulerViewsDrawTheirScale() {
        val chart = FHRAndTocoChartView(context, null)
        layout(chart, 600, 400)
        val grid = chart.ToBitmap()
        // the shaded normal band 110..160 and the red ruler line
        assertTrue(colorNear(grid, 300f, chart.fhrY(135)) { Color.green(it) > Color.red(it) })
        // Red above 0xc0 with blue below 0xc0 rules out white and grey gridlines, so only a
        // reddish pixel one cell right of startX at 200 bpm passes.
        assertTrue(colorNear(grid, chart.startX + chart.cellWidth, chart.fhrY(200)) { Color.red(it) > 0xc0 && Color.blue(it) < 0xc0 })

        for (ruler in listOf(FHRAndTocoRulerChartView(context, null), DoctorFHRAndTocoRulerChartView(context, null))) {
            layout(ruler, 200, 400)
            // The cast also smart-casts ruler, which gives the later reads of cellWidth,
            // paddingTop and cellHeight.
            val x = (ruler as BaseChartView).startX + ruler.cellWidth
            // Ten cell heights below the top padding.
            val y = ruler.paddingTop + ruler.cellHeight * 10f
            assertTrue(ruler.javaClass.simpleName, colorNear(ruler.ToBitmap(), x, y) { Color.red(it) > 0xc0 && Color.blue(it) < 0xc0 })
        }
    }

    @Test
    fun liveChartTakesPointsAndMarksAndFollowsTheNewest() {
        val chart = PrematureFetalHeartChart(context, null)
        val line = chart.lineView
        // One minute per screen with 400 samples makes the line wider than its scrolling parent,
        // which the test needs in order to check scrolling.
        line.setOneScreenMinute(1)
        show(chart, 500, 300)
        // The first 200 samples are 145 and the last 200 are 0.
        repeat(400) { line.addData(if (it < 200) 145 else 0, -1) }
        line.notify(listOf(FetalRecords(30, 50)))
        line.wakeUp(listOf(FetalRecords(60, 80)))
        shadowOf(Looper.getMainLooper()).idle()
        val window = line.parent as View
        assertTrue("grows past its window", line.width > window.width)
        // Following the newest means the parent sits at its largest scroll offset, the line width
        // minus the window width.
        assertEquals("line ${line.width} window ${window.width}", line.width - window.width, window.scrollX)
        val bitmap = line.ToBitmap()
        assertTrue(darkNear(bitmap, line.dataStartX() + 100 * line.perSample(), line.fhrY(145)))
        // the 0 samples are a gap, and the manual mark sits under the band at 30 s
        assertTrue(!darkNear(bitmap, line.dataStartX() + 300 * line.perSample(), line.fhrY(145)))
        // Looks for red near sample 60, 21.7 cell heights below the top padding.
        assertTrue(colorNear(bitmap, line.dataStartX() + 60 * line.perSample(), line.paddingTop + line.cellHeight * 21.7f) { Color.red(it) > 0xc0 })
        // Zero samples are stored too: all 400 are kept even though they are not drawn.
        assertEquals(400, line.fhrData!!.size)
    }

    @Test
    fun playChartReportsTheScrolledFraction() {
        val chart = ADDetailFetalHeartPlayChart(context, null)
        val seen = mutableListOf<String>()
        chart.setScrollListener(object : ScrollListener {
            override fun onScroll(xPercent: Float) { seen += "scroll %.2f".format(xPercent) }
            override fun onScrollStop(xPercent: Float) { seen += "stop %.2f".format(xPercent) }
        })
        chart.playChartView.addData(ArrayList(List(1200) { 140 }), ArrayList(List(1200) { 0 }))
        show(chart, 480, 300)
        val scroll = chart.horizontalView
        // Scrolls made from code, with no touch under way, must not reach the listener.
        scroll.scrollTo((600 * chart.playChartView.perX).toInt(), 0)
        assertEquals("scrolls by code are not told", emptyList<String>(), seen)

        val now = SystemClock.uptimeMillis()
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Rounded up so the pixel offset is not below 300 samples' worth. 300 of 1200 samples is
        // the 0.25 that is expected.
        scroll.scrollTo(Math.ceil(300 * chart.playChartView.perX.toDouble()).toInt(), 0)
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Advances the looper clock by 500 ms, so runnables posted with a delay inside that span
        // run, and with them the stop report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("scrollX ${scroll.scrollX} child ${chart.playChartView.width} window ${scroll.width}", listOf("scroll 0.25", "stop 0.25"), seen)
    }
}
