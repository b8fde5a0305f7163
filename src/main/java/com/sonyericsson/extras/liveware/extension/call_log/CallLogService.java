/*
 * Runs the Call Log extension as a service under its extension key. The base class registers it
 * with getRegistrationInformation and calls createControlExtension for each host that connects.
 * Every CallLogControlManager it creates gets the same Handler, made when the service was built.
 */
package com.sonyericsson.extras.liveware.extension.call_log;

import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The Call Log extension service.
 */
public class CallLogService extends ExtensionService {

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the service, so
     * every control posts work there.
     */
    private Handler mHandler = new Handler();

    /**
     * Create service using super class constructor.
     */
    public CallLogService() {
        super(CallLogExtension.EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        Dbg.d("CallService: onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Dbg.d("CallService: onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRegisterResult(boolean result) {
        Dbg.d("onRegistrationResult: " + result);
        // A failed registration is only logged; nothing here retries it.
        if (!result) {
            Dbg.d("Registration failed");
        }
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new CallLogRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    @Override
    public ControlExtension createControlExtension(final String hostAppPackageName) {
        return new CallLogControlManager(this, hostAppPackageName, mHandler);
    }
}
