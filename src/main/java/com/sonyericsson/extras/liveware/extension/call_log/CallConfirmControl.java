package com.sonyericsson.extras.liveware.extension.call_log;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * Asks on the headset's display whether to call a number, with an OK and a Cancel choice. The next
 * and previous keys move the focus between them and the select key takes the focused one. Either
 * way the control then ends, and the call log comes back.
 */
public class CallConfirmControl extends ControlExtension {

    /** Keys of the data Bundle: the number to call and the name to show for it. */
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_NAME = "name";

    /** Where the OK and Cancel icons are drawn. */
    private static final int OK_X = 32;
    private static final int CANCEL_X = 80;
    /**
     * Both icons share this top edge. The focus image is drawn 2 pixels up and left of the focused
     * icon.
     */
    private static final int ICON_Y = 18;

    private final CallLogControlManager mManager;
    private final String mNumber;
    private final String mName;

    /** True while the focus is on OK, which it is at first. */
    private boolean mOkFocused = true;

    /**
     * Create the call prompt.
     *
     * @param context The context.
     * @param hostAppPackageName The package name of the host app.
     * @param manager The control manager, which ends this control.
     * @param data The number (EXTRA_NUMBER) and the name (EXTRA_NAME) of the call.
     */
    public CallConfirmControl(Context context, String hostAppPackageName,
            CallLogControlManager manager, Bundle data) {
        super(context, hostAppPackageName);
        mManager = manager;
        mNumber = data.getString(EXTRA_NUMBER);
        mName = data.getString(EXTRA_NAME);
    }

    @Override
    public void onResume() {
        Dbg.d("CallConfirmControl: onResume");
        showPrompt();
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // Long presses are ignored, so only a short press moves the focus or makes the choice.
        if (action == CallLogControl.EVENT_TYPE_LONG_PRESS) {
            return;
        }
        if (keyCode == CallLogControl.KEY_NEXT || keyCode == CallLogControl.KEY_PREVIOUS) {
            // There are only two choices, so next and previous both just flip the focus.
            mOkFocused = !mOkFocused;
            showPrompt();
        } else if (keyCode == CallLogControl.KEY_SELECT) {
            if (mOkFocused) {
                Dbg.d("CallConfirmControl: calling");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mNumber, null));
                // mContext need not be an Activity, and starting an activity from a non-Activity
                // context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            // OK and Cancel both end the prompt, which brings the call log back.
            mManager.stopControl();
        }
    }

    /**
     * Draw the question, the two icons and the focus behind the focused one.
     */
    private void showPrompt() {
        Bitmap bitmap = Bitmap.createBitmap(CallLogControlManager.WIDTH,
                CallLogControlManager.HEIGHT, CallLogControlManager.BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(false);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.headset_pro_text_size));
        String prompt = mContext.getString(R.string.make_call_prompt,
                TextUtils.ellipsize(mName, paint, 80, TextUtils.TruncateAt.END));
        canvas.drawText(TextUtils.ellipsize(prompt, paint, CallLogControlManager.WIDTH,
                TextUtils.TruncateAt.END).toString(), CallLogControlManager.WIDTH / 2,
                1 - paint.ascent(), paint);

        // Drawn before the icons so the focus lies behind the focused icon.
        canvas.drawBitmap(decode(R.drawable.headset_pro_focus_xs_icn),
                (mOkFocused ? OK_X : CANCEL_X) - 2, ICON_Y - 2, null);
        canvas.drawBitmap(decode(R.drawable.headset_pro_ok_icn), OK_X, ICON_Y, null);
        canvas.drawBitmap(decode(R.drawable.headset_pro_cancel_icn), CANCEL_X, ICON_Y, null);
        showBitmap(bitmap);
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
