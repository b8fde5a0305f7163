/*
 * Stops a given Android service once its connection has stayed down for thirty minutes.
 * onDisconnected posts this runnable to a Handler with that delay, onConnected or
 * stopTerminationTimer removes it, and run calls terminateService if the delay passes without
 * removal.
 */
package com.sonyericsson.j2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.j2.connection.ConnectionController;

public class ServiceTerminator implements Runnable, ConnectionController.AhaConnectionObserver {

    private final Context context;

    private final Class<? extends Service> serviceToTerminate;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms; run divides by 60 * 1000 to log it as 30 minutes.
     */
    private final int MAX_MILLISECONDS_DISCONNECTED_BEFORE_SERVICE_TERMINATION = 30 * 60 * 1000;

    private final Handler handler;

    public ServiceTerminator(Context context, Class<? extends Service> serviceToTerminate) {
        this.context = context;
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // and run executes on that thread.
        this.handler = new Handler();
        this.serviceToTerminate = serviceToTerminate;
    }

    @Override
    public void run() {
        AhaLog.d("AhaService has been disconnected for %d minutes, stopping service.",
                MAX_MILLISECONDS_DISCONNECTED_BEFORE_SERVICE_TERMINATION / (60 * 1000));
        terminateService();
    }

    @Override
    public void onConnected() {
        stopTerminationTimer();
    }

    @Override
    public void onDisconnected() {
        startTerminationTimer();
    }

    private void startTerminationTimer() {
        // Each disconnect posts another pending run; removeCallbacks clears every pending post of
        // this instance at once.
        this.handler.postDelayed(this, MAX_MILLISECONDS_DISCONNECTED_BEFORE_SERVICE_TERMINATION);
    }

    public void stopTerminationTimer() {
        this.handler.removeCallbacks(this);
    }

    public void terminateService() {
        Intent intent = new Intent(context, serviceToTerminate);
        context.stopService(intent);
    }

}
