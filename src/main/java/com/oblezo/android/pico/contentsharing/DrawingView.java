/*
 * Draws finger strokes onto an off-screen white bitmap sized to the view, and shows that bitmap
 * together with the stroke still in progress. A touch-down starts a path and moves extend it.
 * Lift-up draws the path into the bitmap and resets it, so path holds only the current stroke.
 * Erasing puts a CLEAR transfer mode on the same paint, which clears bitmap pixels to transparent
 * instead of painting white.
 */
package com.oblezo.android.pico.contentsharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing screen's canvas: the finger draws strokes in the chosen colour and brush size, or
 * erases them.
 */
public final class DrawingView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Kept as text so getCurrentPaint can hand back the exact string that setPaint received.
     */
    private String color = "#FF000000";
    private float brushSize = 20;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor(color));
        paint.setStrokeWidth(brushSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap on each size change drops anything drawn before; Math.max(1, ...) keeps
        // createBitmap from getting a zero size, which it rejects.
        bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            path.moveTo(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            path.lineTo(x, y);
            break;
        case MotionEvent.ACTION_UP:
            path.lineTo(x, y);
            if (canvas != null) {
                canvas.drawPath(path, paint);
            }
            path.reset();
            break;
        default:
            // Other actions, such as ACTION_CANCEL, are not consumed and leave the path as it is.
            return false;
        }
        invalidate();
        return true;
    }

    public void setBrushSize(float size) {
        brushSize = size;
        paint.setStrokeWidth(size);
    }

    /** Erases with the given size. */
    public void setErase(float size) {
        setEraseMode(true);
        setStrokeSize(size);
    }

    /** The width of the strokes from now on; the brush size stays for drawing mode. */
    public void setStrokeSize(float size) {
        // Only the paint changes, so setEraseMode(false) later restores brushSize: setErase(60)
        // after setBrushSize(20) erases 60 wide, and the width goes back to 20 when drawing
        // resumes.
        paint.setStrokeWidth(size);
    }

    public void setEraseMode(boolean erase) {
        paint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        if (!erase) {
            paint.setStrokeWidth(brushSize);
        }
    }

    /** The colour that draws, as "#RRGGBB" or "#AARRGGBB". */
    public String getCurrentPaint() {
        return color;
    }

    public void setPaint(String color) {
        this.color = color;
        invalidate();
        // Color.parseColor accepts the "#RRGGBB" and "#AARRGGBB" forms and throws on other text.
        paint.setColor(Color.parseColor(color));
    }

    /** Clears the drawing. */
    public void startNew() {
        if (canvas != null) {
            // Fills the existing bitmap with white instead of creating a new one.
            canvas.drawColor(Color.WHITE);
        }
        invalidate();
    }
}
