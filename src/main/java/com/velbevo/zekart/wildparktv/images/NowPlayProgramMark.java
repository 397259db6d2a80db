/*
 * A custom view that draws one filled, anti-aliased circle centred in its padded area, green for
 * live and red for timeshift, starting as live. markAsLive and markAsTimeshift swap the colour and
 * call invalidate, so onDraw repaints with the new colour on the next frame.
 */
package com.velbevo.zekart.wildparktv.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NowPlayProgramMark extends View {

    private Paint paint;

    private static final int LIVE_CIRCLE_COLOR = Color.argb(255,12,171,54);

    private static final int TIMESHIFT_CIRCLE_COLOR = Color.argb(255,207,0,0);

    /**
     * Read on each onDraw; starts as the live colour.
     */
    private int circleColor = LIVE_CIRCLE_COLOR;

    public NowPlayProgramMark(Context context) {
        super(context);
        // setWillNotDraw(false) makes the view call onDraw; init sets it again, so both
        // constructors end up drawing.
        setWillNotDraw(false);
        init();
    }

    public NowPlayProgramMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int usefulWidth = width - (paddingLeft + paddingRight);
        int usefulHeight = height - (paddingTop + paddingBottom);
        int radius;
        int centerX;
        int centerY;

        // The circle fits the smaller padded side: a 100x60 view with 10 padding all round gives
        // 80x40 useful space, radius 20 and centre (50, 30); integer division rounds odd sizes
        // down.
        radius = Math.min(usefulWidth, usefulHeight) / 2;
        centerX = paddingLeft + usefulWidth / 2;
        centerY = paddingTop + usefulHeight / 2;

        paint.setColor(circleColor);
        // FILL_AND_STROKE fills the circle; with the default stroke width of 0 the outline adds
        // nothing visible.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, radius, paint);

    }

    public int getCircleColor() {
        return circleColor;
    }

    public void markAsLive() {
        circleColor = LIVE_CIRCLE_COLOR;
        this.invalidate();
    }

    public void markAsTimeshift() {
        circleColor = TIMESHIFT_CIRCLE_COLOR;
        this.invalidate();
    }
}
