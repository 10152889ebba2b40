/*
 * Draws a filled bar from the left edge whose width is the stored 0–100 share of the view width.
 * updateProgress clamps its input into that range and invalidates the view so that onDraw repaints
 * the bar.
 */
package com.velvotro.landing.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：按0~100的进度画一条横条
 */
public class WebViewProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress = 0;

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2D8CF0"));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 更新进度
     *
     * @param progress 0~100
     */
    public void updateProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The product is an int and the division by 100f is a float division: a width of 720 at
        // progress 35 gives right = 25200 / 100f = 252.
        float right = getWidth() * progress / 100f;
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
