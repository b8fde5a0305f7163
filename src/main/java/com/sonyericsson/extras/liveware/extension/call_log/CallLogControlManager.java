package com.sonyericsson.extras.liveware.extension.call_log;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * Manages the controls of the Call Log extension and forwards events to the
 * currently active control.
 */
public class CallLogControlManager extends ControlExtension {

    /**
     * Prefix for every log line from this class, so messages can be told apart from those of the
     * child controls.
     */
    private static final String TAG = "CallLogControlManager: ";

    private ControlExtension mSavedControl = null;
    private ControlExtension mCurrentControl = null;

    /**
     * Mirrors the lifecycle this manager last received, so a newly started or restored control can
     * be brought to the same state.
     */
    private int mControlState = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_FOREGROUND = 2;

    public static final int CONTROL_ID_SHOW_CALL_LOG = 100;
    public static final int CONTROL_ID_PROMPT_OUTGOING_CALL = 101;

    /**
     * Taken from the only entry of DISPLAY_SIZES, giving 128 x 36.
     */
    public static final int WIDTH = CallLogExtension.DISPLAY_SIZES[CallLogExtension.DISPLAY_SIZE_HEADSET_PRO][CallLogExtension.DISPLAY_WIDTH_INDEX];
    public static final int HEIGHT = CallLogExtension.DISPLAY_SIZES[CallLogExtension.DISPLAY_SIZE_HEADSET_PRO][CallLogExtension.DISPLAY_HEIGHT_INDEX];

    /** The configuration used when creating bitmaps. */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final Handler mHandler;

    /**
     * Create the control manager.
     *
     * @param context The context.
     * @param hostAppPackageName The package name the manager should connect to.
     * @param handler The handler passed on to the call log control.
     */
    public CallLogControlManager(Context context, String hostAppPackageName, Handler handler) {
        super(context, hostAppPackageName);
        Dbg.d(TAG + "created");
        mHandler = handler;
        // A call log control exists from construction, so events delivered before any
        // startControl() already have a target.
        mCurrentControl = createControl(CONTROL_ID_SHOW_CALL_LOG, null);
    }

    @Override
    public void onDestroy() {
        Dbg.d(TAG + "onDestroy");
        // Both the visible and the saved control are destroyed, since each was created by this
        // manager.
        if (mCurrentControl != null) {
            mCurrentControl.onDestroy();
        }
        if (mSavedControl != null) {
            mSavedControl.onDestroy();
        }
    }

    @Override
    public void onStart() {
        Dbg.d(TAG + "onStart");
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    @Override
    public void onStop() {
        Dbg.d(TAG + "onStop");
        mControlState = STATE_IDLE;
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
        // A saved control was already paused when it was set aside, so only stop is forwarded to
        // it.
        if (mSavedControl != null) {
            mSavedControl.onStop();
        }
    }

    @Override
    public void onPause() {
        Dbg.d(TAG + "onPause");
        // Pausing leaves the control started but not visible, hence STARTED rather than IDLE.
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
        }
    }

    @Override
    public void onResume() {
        Dbg.d(TAG + "onResume");
        mControlState = STATE_FOREGROUND;
        if (mCurrentControl != null) {
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        Dbg.d(TAG + "onTouch");
        if (mCurrentControl != null) {
            mCurrentControl.onTouch(event);
        }
    }

    @Override
    public void onDoAction(int layoutReference, Bundle data) {
        Dbg.d(TAG + "onDoAction");
        if (mCurrentControl != null) {
            mCurrentControl.onDoAction(layoutReference, data);
        }
    }

    @Override
    public void onError(int error) {
        Dbg.d(TAG + "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(error);
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        Dbg.d(TAG + "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, keyCode, timeStamp);
        }
    }

    /**
     * Start a control using the control ID.
     *
     * @param controlId The control id.
     * @param data The data to pass to the control.
     * @param pause True if current control should be paused and saved, false if it should be destroyed.
     */
    public void startControl(int controlId, Bundle data, boolean pause) {
        // An unknown id gives null, and then nothing changes: the current control keeps running.
        ControlExtension control = createControl(controlId, data);
        if (control != null) {
            if (mCurrentControl != null) {
                // With pause, the old control is kept for stopControl() to restore. Any control
                // already saved is overwritten without being destroyed.
                if (pause) {
                    if (mControlState == STATE_FOREGROUND) {
                        mCurrentControl.onPause();
                    }
                    mSavedControl = mCurrentControl;
                } else {
                    // Unwinds the old control in reverse order (pause, then stop) before destroy,
                    // depending on how far it had gotten.
                    if (mControlState == STATE_FOREGROUND) {
                        mCurrentControl.onPause();
                        mCurrentControl.onStop();
                    }
                    if (mControlState == STATE_STARTED) {
                        mCurrentControl.onStop();
                    }
                    mCurrentControl.onDestroy();
                }
            }
            mCurrentControl = control;
            if (mCurrentControl != null) {
                // The new control is always started, and resumed only if the manager is in the
                // foreground, to match the host's state.
                mCurrentControl.onStart();
                if (mControlState == STATE_FOREGROUND) {
                    mCurrentControl.onResume();
                }
            }
        }
    }

    /**
     * Create a control based on the control ID.
     *
     * @param controlId The control id.
     * @param data The data to pass to the control.
     * @return The newly created control, or null for an unknown id.
     */
    private ControlExtension createControl(int controlId, Bundle data) {
        ControlExtension control = null;
        switch (controlId) {
            case CONTROL_ID_SHOW_CALL_LOG:
                control = new CallLogControl(mContext, mHostAppPackageName, mHandler, this);
                break;
            case CONTROL_ID_PROMPT_OUTGOING_CALL:
                control = new CallConfirmControl(mContext, mHostAppPackageName, this, data);
                break;
            default:
                Dbg.w("Unknown control id: " + controlId);
                break;
        }
        return control;
    }

    /**
     * Stop a control. If a control has previously been paused, it will resume. If not
     * stopRequest() will be called.
     */
    public void stopControl() {
        // Only one level is kept: restoring clears mSavedControl, so the next call ends the whole
        // extension through stopRequest().
        if (mSavedControl != null) {
            if (mControlState == STATE_FOREGROUND) {
                mCurrentControl.onPause();
                mCurrentControl.onStop();
            }
            if (mControlState == STATE_STARTED) {
                mCurrentControl.onStop();
            }
            mCurrentControl.onDestroy();
            mCurrentControl = mSavedControl;
            mSavedControl = null;
            if (mControlState == STATE_FOREGROUND) {
                // The saved control was never stopped, only paused, so resuming it is enough. When
                // the manager is only started, it stays paused.
                mCurrentControl.onResume();
            }
        } else {
            stopRequest();
        }
    }

    /**
     * Get the host application package name for the current host application.
     * @return The package name.
     */
    public String getHostAppPackageName() {
        return mHostAppPackageName;
    }
}
