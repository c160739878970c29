/*
 * Collects FHR samples, plus TOCO samples when isHaveToco() holds, and draws them as lines over
 * the BaseGridChartView grid with time labels and three kinds of event records. Each addData call
 * appends to both the data and the point lists and adds nonzero FHR values to a running total for
 * getAverage. Once the point list exceeds startScrollTime minutes of samples (120 per minute as
 * counted here), it recomputes scrollOffset and starts a short animation. onDraw hands
 * scrollOffset to the time-label and record drawing. clean resets everything, while resetView
 * clears only part of the state.
 */
package com.daltalix.chart;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import com.daltalix.chart.detail.FetalRecords;

import java.util.ArrayList;
import java.util.List;

public class FHRAndTocoChartLineView extends BaseGridChartView {

    @Override
    protected Paint getTextPaint() {
        // Callers of getTextPaint get the minute-label paint.
        return minuteTextPaint;
    }

    private static final int DEFAULT_DATA_LINE_COLOR = Color.parseColor("#6d696a");
    private static final int MINUTE_TEXT_COLOR = Color.parseColor("#333333");
    /**
     * Only caches the last getAverage result; no other code reads it.
     */
    private int average = 0;
	/**
	 * sum and count cover only nonzero FHR samples, so zeros do not pull the average down.
	 */
	private double sum = 0;
	private int count = 0;

	/**
	 * Stays null until the first addData call.
	 */
	private ArrayList<Integer> fhrData;
	/**
	 * Also stays null if isHaveToco() was false when addData first ran.
	 */
	private ArrayList<Integer> tocoData;

	/**
	 * Receive the same values as the data lists; the scroll check in addData reads fhrPoints'
	 * size.
	 */
	ArrayList<Integer> fhrPoints;
	ArrayList<Integer> tocoPoints;

	/**
	 * These record lists are stored by reference, not copied. Later changes by the caller show on
	 * the next draw, and clean empties the caller's lists.
	 */
	private ArrayList<FetalRecords> notifyRecords;
	private ArrayList<FetalRecords> wakeUpRecords;
	private ArrayList<FetalRecords> autoNotifyRecords;
    /**
     * startScrollTime sets the window size in minutes. intervalTime sets both the lag in
     * scrollOffset and the animation distance intervalTime*120.
     */
    private int startScrollTime = 3;
    private int intervalTime = 1;
    private int scrollOffset = 0;


    private Paint minuteTextPaint;
    private Paint dataPaint;

    public FHRAndTocoChartLineView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.adChartViewStyle);
    }

    public FHRAndTocoChartLineView(Context context) {
		super(context);
	}

    public FHRAndTocoChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FHRAndTocoChartLineView, defStyleAttr, 0);
        int dataLineColor = a.getColor(R.styleable.FHRAndTocoChartLineView_adDataLineColor, DEFAULT_DATA_LINE_COLOR);
        float dataLineWidth = a.getDimension(R.styleable.FHRAndTocoChartLineView_adDataLineWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getDisplayMetrics()));
        int minuteTextColor = a.getColor(R.styleable.FHRAndTocoChartLineView_adMinuteTextColor, MINUTE_TEXT_COLOR);
        a.recycle();
        // Styled attributes override the defaults that initPaints set during the super call.
        dataPaint.setColor(dataLineColor);
        dataPaint.setStrokeWidth(dataLineWidth);
        minuteTextPaint.setColor(minuteTextColor);
	}

    @Override
    protected void initPaints() {
        super.initPaints();
        DisplayMetrics displayMetrics = getDisplayMetrics();

        dataPaint = new Paint();
        dataPaint.setAntiAlias(true);
        // minuteTextPaint copies dataPaint while only anti-aliasing is set on it, so the stroke
        // width and color below apply to dataPaint alone.
        minuteTextPaint = new Paint(dataPaint);
        minuteTextPaint.setColor(MINUTE_TEXT_COLOR);
        minuteTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics));
        dataPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        dataPaint.setColor(DEFAULT_DATA_LINE_COLOR);
    }

    public void setStartScrollTime(int time){
        // Neither setter redraws or re-scrolls; the new value takes effect on the next addData.
        startScrollTime = time;
    }
    public void setIntervalTime(int intervalTime){
        this.intervalTime = intervalTime;
    }

    public void addData(int fhr){
        // Single-channel samples pass 0 as TOCO, which is stored only if the TOCO lists exist.
        addData(fhr, 0);
    }

	public void addData(int fhr, int toco){
		// Lists are created lazily. If isHaveToco() only turns true later, the TOCO lists start
		// then and stay shorter than the FHR lists.
		if (fhrData == null){
			fhrData = new ArrayList<Integer>();
			fhrPoints = new ArrayList<Integer>();
		}
		if (isHaveToco() && tocoData == null){
			tocoData = new ArrayList<Integer>();
			tocoPoints = new ArrayList<Integer>();
		}
		fhrData.add(fhr);
		if (tocoData != null){
			tocoData.add(toco);
		}

        // The size is checked before this sample joins fhrPoints, and fhrPoints is never trimmed
        // here, so every later call recomputes the offset and restarts the animation. Example with
        // startScrollTime 3 and intervalTime 1, lists in step: capacity is 360. When fhrPoints
        // already holds 361, fhrData holds 362, getCurrentTime gives 362/120 = 3, and scrollOffset
        // = 3 - (3 - 1) = 1.
        if (fhrPoints.size() > getWindowCapacity()) {
            scrollOffset = getCurrentTime() - (startScrollTime - intervalTime) ;
            animateScroll();
        }

        fhrPoints.add(fhr);
		if (tocoPoints != null){
            tocoPoints.add(toco);
        }
		// Zero FHR samples stay in the lists but are left out of the average.
		if (fhr != 0) {
            sum += fhr;
            count++;
        }

		invalidate();
	}

    private void animateScroll() {
        // Animates an integer linearly from intervalTime*120 down to 0 over 400 ms, e.g. 120 to 0
        // when intervalTime is 1. The listener gets this view and the starting length.
        int length = intervalTime * 120;
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(400);
        animator.setObjectValues(length, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new IntEvaluator());
        animator.addUpdateListener(new ScrollAnimatorUpdateListener(this, length));
        animator.start();
    }

    public void notify(ArrayList<FetalRecords> records){
        notifyRecords = records;
        invalidate();
    }

    public void notifyAuto(ArrayList<FetalRecords> records) {
        autoNotifyRecords = records;
        invalidate();
    }

    public void wakeUp(ArrayList<FetalRecords> records){
        wakeUpRecords = records;
        invalidate();
    }

    public int getAverage() {
        // sum is a double, so with count 0 the division gives NaN, which the int cast turns into 0
        // instead of throwing. Example: nonzero samples 140 and 145 give 285/2 = 142.5, cast to
        // 142.
        return average = (int) (sum / count);
    }

    /**
     * Clears the caller's record lists in place, so references passed to notify, notifyAuto or
     * wakeUp are emptied too.
     */
    public void clean() {
		if (fhrData != null){
			fhrData.clear();
		}
		if (tocoData != null){
			tocoData.clear();
		}
        if (fhrPoints != null){
            fhrPoints.clear();
        }
        if (tocoPoints != null){
            tocoPoints.clear();
        }
        if (notifyRecords != null){
            notifyRecords.clear();
        }
        if (autoNotifyRecords != null){
            autoNotifyRecords.clear();
        }
        if (wakeUpRecords != null){
            wakeUpRecords.clear();
        }
        // The lists stay allocated, so later addData calls reuse them without recreating them.
        scrollOffset = 0;
		sum = 0;
		average = 0;
		count = 0;
		requestLayout();
        invalidate();
	}

    private int getCurrentTime() {
        // Counts whole minutes of FHR data at 120 samples each, rounded down: 239 samples give 1.
        // Needs fhrData non-null, which addData ensures before calling it.
        return fhrData.size() / 120;
    }

    public boolean isFirst(){
		// True before the first addData and again after the data is cleared.
		if (fhrData == null){
			return true;
		}else {
			return fhrData.size() == 0;
		}
	}
	
	public List<Integer>getFhrData(){
		// Returns the live list, not a copy, and null before the first addData.
		return fhrData;
	}
	
	public List<Integer>getTocoData(){
		return tocoData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 逐分钟/逐小时左右滑开始（包括画度量文字）
		drawTimeText(canvas, minuteTextPaint, scrollOffset);
		// Lines are drawn after the time labels, and the three record kinds after the lines, each
		// later kind painting over the earlier ones.
		drawLineChar(canvas);
		drawAutoNotifyRecords(canvas, dataPaint, autoNotifyRecords, scrollOffset);
		drawNotifyRecords(canvas, dataPaint, notifyRecords, scrollOffset);
		drawWakeUpRecords(canvas, dataPaint, wakeUpRecords, scrollOffset);
	}
	public boolean getDataList() {
		if (fhrData == null) {
			return false;
		}
		// True only past 60 samples, half of the 120 counted per minute here.
		return (fhrData.size()) > 60.0f;
	}

    public boolean isOneMinuteData() {
	    if (fhrData == null){
	        return false;
        }
        // True from 120 samples, one minute as counted here.
        return fhrData.size() >=  60 * 2;
    }

    private int getWindowCapacity() {
        // Capacity in samples is startScrollTime minutes at 120 each, 360 for the default 3.
        return startScrollTime * 60 * 2;

    }


    public boolean isLongerThanMinute(int minute) {
        if (fhrData == null){
            return false;
        }
        // Example: minute 5 needs at least 5*60*2 = 600 samples.
        return fhrData.size() >= minute * 60 * 2;
    }

    public boolean isOneMinuteDataAbnormal() {
        if (fhrData == null){
            return false;
        }
        // True only at exactly 120 samples whose nonzero values total 0, e.g. when every sample so
        // far was 0; at 121 samples it is false again.
        return fhrData.size() == 60 * 2 && sum == 0;
    }

    public void drawLineChar(Canvas canvas) {
        // FHR is drawn with true and TOCO with false; tocoPoints is null if no TOCO list was ever
        // created.
        drawDataLine(canvas, dataPaint, fhrPoints, true);
        drawDataLine(canvas, dataPaint, tocoPoints, false);
    }

    public void resetView() {
        // Only fhrData and the totals are cleared. fhrPoints, the TOCO lists, scrollOffset and the
        // record lists are kept, so the points are still drawn until clean runs.
        if (fhrData != null){
            fhrData.clear();
            average = 0;
            count = 0;
            sum = 0;
        }
        // Horizontal scroll returns to the start; vertical scroll is kept.
        scrollTo(0, getScrollY());
        invalidate();
    }
}
