/*
 * Refreshes the widget image of each Aea in a list at once and then at the start of each
 * wall-clock minute. The runnable reschedules itself on a Handler after each pass until
 * stopRefreshing removes it.
 */
package com.sonyericsson.j2;

import android.os.Handler;

import com.sonyericsson.j2.content.Aea;

import java.util.Date;
import java.util.List;

public class WidgetRefreshHandler {

    private static final int MS_PER_MINUTE = 60 * 1000;

    private Runnable refreshWidgetsRunnable = new Runnable() {

        @Override
        public void run() {
            // The list is held by reference, so changes the caller makes to it show on the next
            // pass.
            for (Aea aea : mWidgetList) {
                aea.refreshWidgetImage();
            }
            postDelayedRefreshWidgetsRunnable();
        }
    };

    private final List<Aea> mWidgetList;

    private final Handler handler;

    public WidgetRefreshHandler(List<Aea> widgetList) {
        this.mWidgetList = widgetList;
        this.handler = new Handler();
    }

    private void postDelayedRefreshWidgetsRunnable() {
        // At 12,345 ms past a minute this gives 60,000 - 12,345 = 47,655 ms; exactly on a boundary
        // it gives a full 60,000.
        long timeLeftUntilNextMinute = MS_PER_MINUTE - (System.currentTimeMillis() % MS_PER_MINUTE);

        AhaLog.d("Current time: %s, TimeLeft until next widget refresh: %d ms",
                new Date().toString(),
                timeLeftUntilNextMinute);
        this.handler.postDelayed(refreshWidgetsRunnable, timeLeftUntilNextMinute);
    }

    public void startRefreshingEveryMinute() {
        this.handler.post(refreshWidgetsRunnable);
    }

    public void stopRefreshing() {
        this.handler.removeCallbacks(refreshWidgetsRunnable);
    }

}
