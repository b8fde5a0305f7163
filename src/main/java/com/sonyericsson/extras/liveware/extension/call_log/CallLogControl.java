package com.sonyericsson.extras.liveware.extension.call_log;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import java.text.DateFormat;

/**
 * Shows the phone's call log on the headset's display, one call at a time, newest first. The next
 * and previous keys move between calls; the select key asks whether to call the shown number.
 */
public class CallLogControl extends ControlExtension {

    /** Key codes of the headset, as they come in the KEY_EVENT intent's "key_code" extra. */
    static final int KEY_NEXT = 2;
    static final int KEY_PREVIOUS = 3;
    static final int KEY_SELECT = 4;

    /** Event type of a long press; any other event type counts as a press. */
    static final int EVENT_TYPE_LONG_PRESS = 3;

    /**
     * showCall reads these columns by index: 0 number, 1 name, 2 type, 3 date.
     */
    private static final String[] PROJECTION = new String[] {
            CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE
    };

    private final CallLogControlManager mManager;

    /** Refreshes the display when the call log changes while the control is visible. */
    private final ContentObserver mCallLogObserver;

    /** Position of the shown call in the call log, 0 being the newest. */
    private int mPosition = 0;
    /** Number of calls in the log when it was last read. */
    private int mCount = 0;
    /** Number and name of the shown call; the number is empty when it is unknown. */
    private String mNumber = "";
    private String mName = "";

    /**
     * Create the call log control.
     *
     * @param context The context.
     * @param hostAppPackageName The package name of the host app.
     * @param handler The handler that call log changes are reported on.
     * @param manager The control manager, which starts the call prompt.
     */
    public CallLogControl(Context context, String hostAppPackageName, Handler handler,
            CallLogControlManager manager) {
        super(context, hostAppPackageName);
        mManager = manager;
        mCallLogObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                showCall();
            }
        };
    }

    @Override
    public void onResume() {
        Dbg.d("CallLogControl: onResume");
        // True also reports changes to single call rows under this URI. The observer is only
        // registered while resumed, so changes while hidden do not redraw.
        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                mCallLogObserver);
        showCall();
    }

    @Override
    public void onPause() {
        Dbg.d("CallLogControl: onPause");
        // Pairs with the registration in onResume.
        mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        if (action == EVENT_TYPE_LONG_PRESS) {
            return;
        }
        // Stops at the oldest call. With an empty log mCount - 1 is -1, so next does nothing.
        if (keyCode == KEY_NEXT && mPosition < mCount - 1) {
            mPosition++;
            showCall();
        } else if (keyCode == KEY_PREVIOUS && mPosition > 0) {
            mPosition--;
            showCall();
        } else if (keyCode == KEY_SELECT && mNumber.length() > 0) {
            // Only reached when the shown call has a number, so unknown callers cannot be
            // selected.
            Bundle data = new Bundle();
            data.putString(CallConfirmControl.EXTRA_NUMBER, mNumber);
            data.putString(CallConfirmControl.EXTRA_NAME, mName);
            mManager.startControl(CallLogControlManager.CONTROL_ID_PROMPT_OUTGOING_CALL, data,
                    true);
        }
    }

    /**
     * Read the call at the current position (kept within the log) and draw it.
     */
    private void showCall() {
        int type = 0;
        long date = 0;
        // Reset first so that a null cursor or an empty log leaves no number from an earlier call.
        mNumber = "";
        mName = mContext.getString(R.string.callerinfo_unknown);
        // Sorted newest first, so position 0 is the latest call.
        Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                null, null, CallLog.Calls.DATE + " DESC");
        mCount = 0;
        if (c != null) {
            try {
                mCount = c.getCount();
                // Clamps the position because the log may have shrunk since it was last read. For
                // example, position 5 with 3 calls becomes 2. With an empty log min gives -1 and
                // max raises it to 0.
                mPosition = Math.max(0, Math.min(mPosition, mCount - 1));
                // Fails on an empty log, leaving the unknown name and type 0.
                if (c.moveToPosition(mPosition)) {
                    String number = c.getString(0);
                    String name = c.getString(1);
                    type = c.getInt(2);
                    date = c.getLong(3);
                    if (!TextUtils.isEmpty(number)) {
                        mNumber = number;
                        // Falls back to the number when there is no cached name.
                        mName = TextUtils.isEmpty(name) ? number : name;
                    }
                }
            } finally {
                c.close();
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(CallLogControlManager.WIDTH,
                CallLogControlManager.HEIGHT, CallLogControlManager.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(false);
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.headset_pro_text_size));
        // mCount also stays 0 when the query returns null, so that case shows the empty message
        // too.
        if (mCount == 0) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centres the text vertically. The baseline is (HEIGHT - ascent - descent) / 2, where
            // the ascent is negative.
            canvas.drawText(mContext.getString(R.string.call_log_is_empty),
                    CallLogControlManager.WIDTH / 2,
                    (CallLogControlManager.HEIGHT - paint.ascent() - paint.descent()) / 2, paint);
        } else {
            // An arrow is shown only when there is a call in that direction.
            if (mPosition > 0) {
                canvas.drawBitmap(decode(R.drawable.left_arrow_large_icn), 0, 10, null);
            }
            if (mPosition < mCount - 1) {
                canvas.drawBitmap(decode(R.drawable.right_arrow_large_icn), 120, 10, null);
            }
            canvas.drawBitmap(decode(getTypeIcon(type)), 10, 10, null);
            canvas.drawBitmap(decode(R.drawable.text_bg), 28, 1, null);
            // Width of the text column that starts at x 30, right of the type icon.
            float textWidth = 88;
            // Black, because the name sits on the text_bg image drawn above.
            paint.setColor(Color.BLACK);
            canvas.drawText(TextUtils.ellipsize(mName, paint, textWidth,
                    TextUtils.TruncateAt.END).toString(), 30, 1 - paint.ascent(), paint);
            paint.setColor(Color.WHITE);
            // The time for calls of today, the date for older ones.
            CharSequence when = DateUtils.formatSameDayTime(date, System.currentTimeMillis(),
                    DateFormat.SHORT, DateFormat.SHORT);
            // The second line starts at y 19, below the name.
            canvas.drawText(TextUtils.ellipsize(when, paint, textWidth,
                    TextUtils.TruncateAt.END).toString(), 30, 19 - paint.ascent(), paint);
        }
        showBitmap(bitmap);
    }

    /**
     * Missed and outgoing calls have their own icons. Any other type, including 0 when no row was
     * read, shows the incoming icon.
     */
    private static int getTypeIcon(int type) {
        switch (type) {
            case CallLog.Calls.MISSED_TYPE:
                return R.drawable.lance_call_missed_icn;
            case CallLog.Calls.OUTGOING_TYPE:
                return R.drawable.lance_call_outgoing_icn;
            default:
                return R.drawable.lance_call_incoming_icn;
        }
    }

    /**
     * Decode a drawable at its pixel size, unscaled.
     */
    private Bitmap decode(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the drawable's own pixel size, which the fixed coordinates above depend on.
        options.inScaled = false;
        return BitmapFactory.decodeResource(mContext.getResources(), resId, options);
    }
}
