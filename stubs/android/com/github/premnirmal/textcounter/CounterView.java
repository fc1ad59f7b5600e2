package com.github.premnirmal.textcounter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Small working replacement for TextCounter's CounterView (com.github.premnirmal:textcounter is
 * not served here): a TextView that counts from its start value up to its end value, adding its
 * increment every time interval (ms). Counting runs on the main looper, so the setters and start
 * may be called from any thread. With autoStart set it starts by itself when shown; it is off
 * unless set.
 */
public class CounterView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoStart;
    private float startValue;
    private float endValue;
    private float increment;
    private long timeInterval;
    private float currentValue;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            setText(format(currentValue));
            if (currentValue < endValue) {
                currentValue = Math.min(currentValue + increment, endValue);
                handler.postDelayed(this, timeInterval);
            }
        }
    };

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Counts again from the start value; a count already running is dropped.
     */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(step);
                currentValue = startValue;
                step.run();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
