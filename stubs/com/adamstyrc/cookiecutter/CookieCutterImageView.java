// Stand-in for the CookieCutter library (com.adamstyrc.cookiecutter): an ImageView that shows a
// bitmap with a circle over its centre and returns the square that circle cuts from the bitmap.
package com.adamstyrc.cookiecutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CookieCutterImageView extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public CookieCutterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        init();
    }

    /**
     * Resets the view to show a bitmap whole and centred.
     */
    public void init() {
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * The largest centred square of the bitmap, which holds the circle.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            throw new IllegalArgumentException("No image to crop");
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawCircle(shown.centerX(), shown.centerY(), Math.min(shown.width(), shown.height()) / 2, circlePaint);
    }
}
