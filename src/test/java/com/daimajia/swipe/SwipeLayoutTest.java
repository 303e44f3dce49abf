package com.daimajia.swipe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {

    private final List<String> calls = new ArrayList<>();
    private long downTime;

    @Test
    public void aSwipeLeftShowsTheBottomViewAndASwipeRightCoversIt() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeLayout row = new SwipeLayout(context);
        View bottom = new TextView(context);
        View surface = new TextView(context);
        row.addView(bottom, new FrameLayout.LayoutParams(200, 100, android.view.Gravity.END));
        row.addView(surface, new FrameLayout.LayoutParams(600, 100));
        row.onFinishInflate();
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 600, 100);
        row.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override public void onStartOpen(SwipeLayout layout) { calls.add("startOpen"); }
            @Override public void onOpen(SwipeLayout layout) { calls.add("open"); }
            @Override public void onStartClose(SwipeLayout layout) { calls.add("startClose"); }
            @Override public void onClose(SwipeLayout layout) { calls.add("close"); }
            @Override public void onUpdate(SwipeLayout layout, int left, int top) { calls.add("update " + left); }
            @Override public void onHandRelease(SwipeLayout layout, float xvel, float yvel) { calls.add("release"); }
        });
        assertEquals(View.INVISIBLE, bottom.getVisibility());

        swipe(row, 500, 380);
        assertEquals(Arrays.asList("startOpen", "update -120", "release", "update -200", "open"), calls);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(-200f, surface.getTranslationX(), 0f);

        calls.clear();
        swipe(row, 380, 500);
        assertEquals(Arrays.asList("startClose", "update -80", "release", "update 0", "close"), calls);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        assertEquals(0f, surface.getTranslationX(), 0f);
    }

    /** A slow drag from fromX to toX, in one move, then the finger lifts. */
    private void swipe(SwipeLayout row, float fromX, float toX) {
        downTime = SystemClock.uptimeMillis();
        send(row, MotionEvent.ACTION_DOWN, fromX, 0);
        send(row, MotionEvent.ACTION_MOVE, toX, 1000);
        send(row, MotionEvent.ACTION_UP, toX, 2000);
    }

    private void send(View view, int action, float x, long after) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
