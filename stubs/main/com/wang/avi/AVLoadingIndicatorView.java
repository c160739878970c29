// Stand-in for AVLoadingIndicatorView (not served): a plain spinning-dot placeholder view.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is fixed, and the library's indicator attributes from XML are not read.
        paint.setColor(0xFFFD77AA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f - r * 0.7f, r * 0.25f, paint);
        angle = (angle + 30) % 360;
        if (getVisibility() == VISIBLE) postInvalidateDelayed(100);
    }
}
