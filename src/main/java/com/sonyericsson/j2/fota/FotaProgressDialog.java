package com.sonyericsson.j2.fota;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.j2.R;

public class FotaProgressDialog extends AlertDialog implements FotaActivity.FotaStatusObserver {

    /**
     * Create a new FotaProgressDialog dialog. Registers the progress dialog
     * as progress observer in parent.
     *
     * @param parentActivity The parent activity to the dialog.
     */
    public FotaProgressDialog(FotaActivity parentActivity) {
        // Registering in the constructor means the activity reports progress as soon as the dialog
        // exists, even before onCreate has run.
        super(parentActivity);
        parentActivity.setFotaProgressObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before super.onCreate installs the content, or the
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater =
            (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View progressView = inflater.inflate(R.layout.fota_progress, null);
        // setView must come before super.onCreate, which builds the dialog from the view set here.
        setView(progressView);
        setCancelable(true);
        setIcon(0);

        super.onCreate(savedInstanceState);
    }

    /**
     * Updates the progress type of the progress dialog.
     *
     * @param indeterminate True if the progress type is indeterminate, false
     *          if the progress type should be a value between 0-100%.
     */
    public void setProgressType(boolean indeterminate) {
        // Null until the dialog is created, so calls made earlier are ignored.
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.downloadProgressBar);
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * Updates the progress of the progress dialog.
     *
     * @param ratio Progress between 0-1 where 1 is 100%.
     */
    public void setProgress(float ratio) {
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.downloadProgressBar);
        if (progressBar != null) {
            // Scaled to thousandths, e.g. a ratio of 0.4567 gives 457.
            progressBar.setProgress(Math.round(1000.0f * ratio));
        }
    }

    /**
     * Updates the status text of the progress dialog.
     *
     * @param resId The string resource id to use.
     */
    public void setStatusText(int resId) {
        // Only the downloading status shows a determinate bar. Every other status switches it to
        // indeterminate.
        if (resId == R.string.fota_downloading) {
            setProgressType(false);
        } else {
            setProgressType(true);
        }
        TextView tv = (TextView)findViewById(R.id.statusTextView);
        if (tv != null) {
            tv.setText(resId);
        }
    }

    @Override
    public void onStatusTextChanged(int resId) {
        // setStatusText below decides the final type, so this call only matters for the
        // intermediate state.
        setProgressType(true);
        setStatusText(resId);
    }

    @Override
    public void onProgessChanged(float ratio) {
        setProgressType(false);
        setProgress(ratio);
    }
}
