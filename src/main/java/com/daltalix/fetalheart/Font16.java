package com.daltalix.fetalheart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A name as the doppler's display shows it: 16 rows of pixels, drawn with the system font, as
 * many columns as the text needs rounded up to whole bytes; row after row, eight pixels a byte,
 * the leftmost in the high bit.
 */
public class Font16 {
    private static final int HEIGHT = 16;
    private final Paint paint = new Paint();

    public Font16(Context context) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(HEIGHT - 2);
    }

    /** the width in pixels, a multiple of 8 */
    public int getLength(String text) {
        int width = (int) Math.ceil(paint.measureText(text));
        return Math.max(8, (width + 7) / 8 * 8);
    }

    public byte[] getStringDZMoudel(String text) {
        int width = getLength(text);
        Bitmap bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, 0, (HEIGHT - metrics.bottom - metrics.top) / 2, paint);
        byte[] dots = new byte[width / 8 * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128) {
                    dots[y * width / 8 + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        bitmap.recycle();
        return dots;
    }
}
