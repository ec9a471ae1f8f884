package cn.seltelor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Analog dial. setTime gives the time to show; once started, the hands move on by themselves from
 * that time, once a second.
 */
public class ClockView extends View {
    /** The set time as milliseconds into the 12-hour dial. */
    public long dialMillis = 0;
    /** elapsedRealtime when dialMillis was set or the clock started. */
    public long setAt = SystemClock.elapsedRealtime();
    public boolean running = false;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (running) {
                // Next redraw on the next whole second of the shown time.
                postDelayed(ticker, 1000 - currentMillis() % 1000);
            }
        }
    };

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int hour, int minute, int second) {
        dialMillis = ((hour % 12) * 3600L + minute * 60L + second) * 1000L;
        setAt = SystemClock.elapsedRealtime();
        invalidate();
    }

    public void start() {
        if (!running) {
            running = true;
            setAt = SystemClock.elapsedRealtime();
        }
        removeCallbacks(ticker);
        post(ticker);
    }

    public void stop() {
        if (running) {
            dialMillis = currentMillis();
            running = false;
        }
        removeCallbacks(ticker);
    }

    /** The shown time, milliseconds into the 12-hour dial. */
    public long currentMillis() {
        long elapsed = running ? SystemClock.elapsedRealtime() - setAt : 0;
        return (dialMillis + elapsed) % (12 * 3600 * 1000L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.95f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(r * 0.04f);
        canvas.drawCircle(cx, cy, r, paint);
        for (int i = 0; i < 12; i++) {
            hand(canvas, cx, cy, i / 12f, r * 0.85f, r * 0.95f, r * 0.03f, Color.DKGRAY);
        }
        long seconds = currentMillis() / 1000;
        hand(canvas, cx, cy, seconds / 43200f, 0, r * 0.5f, r * 0.06f, Color.BLACK);
        hand(canvas, cx, cy, seconds % 3600 / 3600f, 0, r * 0.75f, r * 0.04f, Color.BLACK);
        hand(canvas, cx, cy, seconds % 60 / 60f, 0, r * 0.85f, r * 0.015f, Color.RED);
    }

    /** A line along the given turn of the dial (0 = twelve o'clock), from one radius to another. */
    public void hand(Canvas canvas, float cx, float cy, float turn, float from, float to, float width, int color) {
        double angle = turn * 2 * Math.PI;
        float dx = (float) Math.sin(angle), dy = (float) -Math.cos(angle);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(cx + dx * from, cy + dy * from, cx + dx * to, cy + dy * to, paint);
    }
}
