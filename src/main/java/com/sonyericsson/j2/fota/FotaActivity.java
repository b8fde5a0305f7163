/*
 * Shows the accessory's firmware upgrade as a chain of dialogs, one per step, with the step worked
 * out from the controller's state. onCreate registers a progress observer and opens the first
 * dialog; showStep replaces the dialog and clears the status observer, so only an observer set
 * while the new dialog is built or shown gets status and progress. Controller callbacks are posted
 * to the UI thread, where they either switch to the step that now fits or pass status text and
 * ratio to that observer. onDestroy unregisters and dismisses.
 */
package com.sonyericsson.j2.fota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;

/**
 * Shows the firmware upgrade of the accessory: the recommendation, the confirmation to start it,
 * its progress and its result. Each step is a dialog over this activity; closing one ends the
 * activity.
 */
public class FotaActivity extends Activity {

    /**
     * Told of the status and progress of a running upgrade.
     */
    public interface FotaStatusObserver {
        /**
         * @param resId the string resource of the new status
         */
        void onStatusTextChanged(int resId);

        /**
         * @param ratio the part downloaded, 0-1
         */
        void onProgessChanged(float ratio);
    }

    /** The steps shown, one dialog each. */
    private enum Step {
        RECOMMENDED, MAKE_SURE, PROGRESS, COMPLETED, INTERRUPTED, NOT_NEEDED
    }

    private FotaController mFotaController;
    private FotaStatusObserver mFotaStatusObserver;
    private Dialog mDialog;
    /**
     * The step on screen; progress callbacks compare it with the controller's step to decide
     * between a new dialog and a status update.
     */
    private Step mStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content, as a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mFotaController = ((Aha) getApplication()).getAhaEngine().getFotaController();
        // Added before the first step is read, so a change made meanwhile still posts a callback
        // that corrects the shown step.
        mFotaController.addProgressObserver(mProgressObserver);
        showStep(getStepOfController());
    }

    @Override
    protected void onDestroy() {
        // The controller outlives the activity, so the observer is removed here or it would keep
        // posting to a destroyed activity.
        mFotaController.removeProgressObserver(mProgressObserver);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Sets the observer of status and progress; the progress dialog sets itself.
     *
     * @param observer the observer
     */
    public void setFotaProgressObserver(FotaStatusObserver observer) {
        mFotaStatusObserver = observer;
    }

    /**
     * The order matters: isUpdateOngoing is also true while interrupted, so INTERRUPTED must be
     * tested first, and COMPLETED before RECOMMENDED so a finished upgrade is not offered again.
     */
    private Step getStepOfController() {
        if (mFotaController.isUpdateInterrupted()) {
            return Step.INTERRUPTED;
        } else if (mFotaController.isUpdateOngoing()) {
            return Step.PROGRESS;
        } else if (mFotaController.isUpdateCompleted()) {
            return Step.COMPLETED;
        } else if (mFotaController.isUpgradeRecommended()) {
            return Step.RECOMMENDED;
        } else {
            return Step.NOT_NEEDED;
        }
    }

    private void showStep(Step step) {
        if (mDialog != null) {
            // The old dialog's cancel listener is dropped first so that dialog can no longer
            // finish the activity.
            mDialog.setOnCancelListener(null);
            mDialog.dismiss();
        }
        // Cleared so the old dialog's observer gets no more updates; the progress dialog sets a
        // new one while it is built.
        mFotaStatusObserver = null;
        mStep = step;
        switch (step) {
            case RECOMMENDED:
                mDialog = createDialog(R.layout.fota_recommended, android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showStep(Step.MAKE_SURE);
                            }
                        }, true);
                break;
            case MAKE_SURE:
                mDialog = createDialog(R.layout.fota_make_sure, android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The controller enters STARTING and sends the reboot command; the
                                // progress dialog then follows it through connecting and
                                // downloading.
                                mFotaController.startUpgrade();
                                showStep(Step.PROGRESS);
                            }
                        }, true);
                break;
            case PROGRESS:
                mDialog = new FotaProgressDialog(this);
                break;
            case COMPLETED:
                mDialog = createDialog(R.layout.fota_completed, android.R.string.ok,
                        mFinishListener, false);
                break;
            case INTERRUPTED:
                mDialog = createDialog(R.layout.fota_interrupted, android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The controller goes to PREPARING if the link is up, else to
                                // CONNECTING; both map to PROGRESS.
                                mFotaController.restartFailedUpgrade();
                                showStep(Step.PROGRESS);
                            }
                        }, true);
                break;
            default:
                mDialog = createDialog(R.layout.fota_not_needed, android.R.string.ok,
                        mFinishListener, false);
                break;
        }
        // Every step closes the activity when cancelled, since each dialog is built cancelable.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
        // Brings a fresh observer up to date: opening PROGRESS while downloading at 0.4 shows 0.4
        // at once rather than waiting for the next block.
        if (mFotaStatusObserver != null) {
            mFotaStatusObserver.onStatusTextChanged(mFotaController.getStatusTextResId());
            if (mFotaController.getStatusTextResId() == R.string.fota_downloading) {
                mFotaStatusObserver.onProgessChanged(mFotaController.getProgressRatio());
            }
        }
    }

    private Dialog createDialog(int layoutResId, int positiveTextResId,
            DialogInterface.OnClickListener positiveListener, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fota_dialog_title);
        builder.setView(getLayoutInflater().inflate(layoutResId, null));
        builder.setCancelable(true);
        builder.setPositiveButton(positiveTextResId, positiveListener);
        // Only RECOMMENDED, MAKE_SURE and INTERRUPTED pass true and get a Cancel button.
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, mFinishListener);
        }
        return builder.create();
    }

    private final DialogInterface.OnClickListener mFinishListener =
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

    /**
     * Moves to the step that fits the controller and passes status and progress on to the
     * status observer. The controller may call from another thread.
     */
    private final FotaController.ProgressObserver mProgressObserver =
        new FotaController.ProgressObserver() {
            public void onConnecting() {
                onStatusChanged();
            }

            // Nothing to do: the controller calls onPreparing right after this.
            public void onConnected() {
            }

            public void onPreparing() {
                onStatusChanged();
            }

            public void onDownloaded(final float ratio) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A ratio while another step is shown, such as INTERRUPTED when the
                        // accessory resumes fetching, switches to the controller's step; showStep
                        // then pushes the controller's stored ratio.
                        if (mStep != Step.PROGRESS) {
                            showStep(getStepOfController());
                        } else if (mFotaStatusObserver != null) {
                            mFotaStatusObserver.onStatusTextChanged(
                                    mFotaController.getStatusTextResId());
                            mFotaStatusObserver.onProgessChanged(ratio);
                        }
                    }
                });
            }

            public void onInterrupted() {
                onStatusChanged();
            }

            public void onCompleted() {
                onStatusChanged();
            }

            // Shows a new dialog only when the step changed; CONNECTING to PREPARING both map to
            // PROGRESS, so only the text is updated.
            private void onStatusChanged() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Step step = getStepOfController();
                        if (step != mStep) {
                            showStep(step);
                        } else if (mFotaStatusObserver != null) {
                            mFotaStatusObserver.onStatusTextChanged(
                                    mFotaController.getStatusTextResId());
                        }
                    }
                });
            }
        };
}
