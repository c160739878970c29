/*
 * Draws the grid shared by the fetal-heart charts and gives subclasses helpers for what goes on
 * it. The grid has 21 FHR rows and, with TOCO, 10 TOCO rows below a gap. The helpers draw minute
 * labels every three columns, polylines of samples, and marks for movements and wake-ups placed by
 * their time in seconds. Subclasses call super.onDraw for the grid, then the helpers they need.
 * Every x position comes from dataStartX and perSample, so sample i lies i * cellWidth * 3 / 120
 * pixels right of column 1.
 */
package com.daltalix.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.daltalix.chart.detail.FetalRecords;

import java.util.List;

/**
 * A chart on the grid: the grid itself, minute labels, data lines and the marks of fetal
 * movements (manual, automatic) and wake-ups, at 120 samples a minute over three columns.
 */
public abstract class BaseGridChartView extends BaseChartView {
    /**
     * These are a light and a heavier tint of one colour. Heavy lines fall every 30 bpm, every 20
     * TOCO units and on each whole minute.
     */
    private static final int GRID_COLOR = Color.parseColor("#33fe296a");
    private static final int GRID_HEAVY_COLOR = Color.parseColor("#66fe296a");
    protected static final int MANUAL_MARK_COLOR = Color.parseColor("#fe296a");
    protected static final int AUTO_MARK_COLOR = Color.parseColor("#2196f3");
    protected static final int WAKE_UP_MARK_COLOR = Color.parseColor("#ff9800");

    /**
     * The three mark drawers share markPaint, and each sets its own colour before drawing.
     */
    private Paint gridPaint, gridHeavyPaint, markPaint;
    /** the FHR and TOCO lines and the minute labels of the charts of a whole record */
    protected Paint fhrLinePaint, tocoLinePaint, minuteLabelPaint;

    public BaseGridChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseGridChartView(Context context) {
        super(context);
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        gridPaint = new Paint();
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(1f);
        // The copy keeps gridPaint's 1-pixel stroke for the heavy lines.
        gridHeavyPaint = new Paint(gridPaint);
        gridHeavyPaint.setColor(GRID_HEAVY_COLOR);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fhrLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fhrLinePaint.setColor(Color.parseColor("#333333"));
        // The stroke is 1.5 dp, turned into pixels for this screen's density.
        fhrLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getDisplayMetrics()));
        // Copying fhrLinePaint gives the TOCO line the same 1.5 dp stroke in another colour.
        tocoLinePaint = new Paint(fhrLinePaint);
        tocoLinePaint.setColor(Color.parseColor("#2196f3"));
        minuteLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minuteLabelPaint.setColor(Color.parseColor("#333333"));
        minuteLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getDisplayMetrics()));
    }

    @Override
    protected Paint getTextPaint() {
        return minuteLabelPaint;
    }

    /** x of minute 0 */
    protected float dataStartX() {
        return startX + cellWidth;
    }

    /** pixels a sample */
    protected float perSample() {
        // Three columns hold 120 samples. With 12 dp columns that is 0.3 dp a sample, so a minute
        // spans 36 dp.
        return cellWidth * 3 / SAMPLES_PER_MINUTE;
    }

    protected int getViewWidth() {
        return getWidth();
    }

    protected int getVerticalLineNumber() {
        // Counts the columns from startX to the right edge, plus one so the edge line is drawn
        // too. For example, width 300, startX 24 and cellWidth 12 give 23 + 1 = 24 lines.
        return (int) ((getViewWidth() - startX) / cellWidth) + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i <= rowCount(); i++) {
            if (i > 21 && i < 21 + MID_TEXT_LENGTH) continue;
            // Only the TOCO lines are shifted by tocoOffset, as in tocoY.
            float y = paddingTop + cellHeight * i + (i > 21 ? tocoOffset : 0);
            boolean heavy = i <= 21 ? i % 3 == 0 : (i - 21 - MID_TEXT_LENGTH) % 2 == 0;
            canvas.drawLine(0, y, getViewWidth(), y, heavy ? gridHeavyPaint : gridPaint);
        }
        float fhrBottom = paddingTop + cellHeight * 21;
        for (int i = 0; i < getVerticalLineNumber(); i++) {
            float x = startX + i * cellWidth;
            // Column 1 is minute 0, so the heavy columns 1, 4, 7, ... mark whole minutes.
            Paint p = i % 3 == 1 ? gridHeavyPaint : gridPaint;
            canvas.drawLine(x, paddingTop, x, fhrBottom, p);
            if (isHaveToco()) {
                // This equals tocoY(100), the top of the TOCO band.
                float top = fhrBottom + cellHeight * MID_TEXT_LENGTH + tocoOffset;
                canvas.drawLine(x, top, x, top + cellHeight * 10, p);
            }
        }
    }

    /** Minute labels along the bottom, the first one being minuteOffset. */
    protected void drawTimeText(Canvas canvas, Paint paint, int minuteOffset) {
        // The baseline sits 2 px above the bottom of the label room under the last row.
        float y = paddingTop + cellHeight * rowCount() + (isHaveToco() ? tocoOffset : 0) + bottomTextRoom - 2;
        // Each label is centred on its minute line, and labels stop once a minute line would fall
        // past the view's width.
        for (int m = 0; dataStartX() + m * cellWidth * 3 <= getViewWidth(); m++) {
            String text = (minuteOffset + m) + "'";
            canvas.drawText(text, dataStartX() + m * cellWidth * 3 - paint.measureText(text) / 2, y, paint);
        }
    }

    /**
     * A polyline of the samples; FHR outside 30..240 and negative TOCO are gaps. points may be
     * null (no TOCO).
     */
    protected void drawDataLine(Canvas canvas, Paint paint, List<Integer> points, boolean isFhr) {
        if (points == null) return;
        // A copy is stroked so the caller's paint keeps its style.
        Paint stroke = new Paint(paint);
        stroke.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        boolean drawing = false;
        for (int i = 0; i < points.size(); i++) {
            Integer v = points.get(i);
            // A null entry is also a gap, as is a TOCO value above 100. For example, an FHR of 0
            // breaks the line there.
            boolean valid = v != null && (isFhr ? v >= 30 && v <= 240 : v >= 0 && v <= 100);
            if (!valid) {
                drawing = false;
                continue;
            }
            float x = dataStartX() + i * perSample();
            float y = isFhr ? fhrY(v) : tocoY(v);
            // After a gap, moveTo starts a new segment, so no line bridges invalid samples. A lone
            // valid sample between gaps only moves the pen and draws nothing.
            if (drawing) path.lineTo(x, y);
            else path.moveTo(x, y);
            drawing = true;
        }
        canvas.drawPath(path, stroke);
    }

    /** x of a mark made beginTime seconds into the recording, with minuteOffset minutes scrolled away */
    private float markX(FetalRecords record, int minuteOffset) {
        // Samples are taken every half second, so beginTime * 2 is a sample index. For example,
        // beginTime 90 with minuteOffset 1 gives 180 - 120 = 60 samples, half a minute past minute
        // 0.
        return dataStartX() + (record.beginTime * 2 - minuteOffset * SAMPLES_PER_MINUTE) * perSample();
    }

    /** Manual movements: a triangle under the FHR band. */
    protected void drawNotifyRecords(Canvas canvas, Paint paint, List<? extends FetalRecords> records, int minuteOffset) {
        if (records == null) return;
        markPaint.setColor(MANUAL_MARK_COLOR);
        // The triangle points up from 2 px below the FHR band. It is one row tall and one row
        // wide.
        float top = paddingTop + cellHeight * 21 + 2, size = cellHeight;
        for (FetalRecords r : records) {
            float x = markX(r, minuteOffset);
            Path p = new Path();
            p.moveTo(x, top);
            p.lineTo(x - size / 2, top + size);
            p.lineTo(x + size / 2, top + size);
            p.close();
            canvas.drawPath(p, markPaint);
        }
    }

    /** Automatic movements: a circle under the FHR band. */
    protected void drawAutoNotifyRecords(Canvas canvas, Paint paint, List<? extends FetalRecords> records, int minuteOffset) {
        if (records == null) return;
        markPaint.setColor(AUTO_MARK_COLOR);
        // The circle is centred half a row below the FHR band, with a radius of a third of a row.
        float y = paddingTop + cellHeight * 21 + cellHeight / 2f + 2;
        for (FetalRecords r : records) canvas.drawCircle(markX(r, minuteOffset), y, cellHeight / 3f, markPaint);
    }

    /** Wake-ups: the bitmap when there is one, else a square, at the top of the FHR band. */
    protected void drawWakeUpRecords(Canvas canvas, Paint paint, List<? extends FetalRecords> records, int minuteOffset) {
        drawWakeUpRecords(canvas, records, minuteOffset, null);
    }

    protected void drawWakeUpRecords(Canvas canvas, List<? extends FetalRecords> records, int minuteOffset, Bitmap bitmap) {
        if (records == null) return;
        markPaint.setColor(WAKE_UP_MARK_COLOR);
        for (FetalRecords r : records) {
            float x = markX(r, minuteOffset);
            if (bitmap != null) {
                // The bitmap is centred on the mark's x with its top at the top of the FHR band.
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, paddingTop, null);
            } else {
                canvas.drawRect(x - cellHeight / 2f, paddingTop, x + cellHeight / 2f, paddingTop + cellHeight, markPaint);
            }
        }
    }

    /** The chart as drawn now. */
    @Override
    public Bitmap ToBitmap() {
        // Each side is at least 1 px because Bitmap.createBitmap rejects a zero size, for example
        // before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // draw runs the full pass, including the subclass's onDraw.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
