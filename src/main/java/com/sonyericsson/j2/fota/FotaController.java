package com.sonyericsson.j2.fota;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.FotaReboot;
import com.sonyericsson.j2.commands.FotaStart;
import com.sonyericsson.j2.connection.ConnectionController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a firmware upgrade over the air (FOTA) of the accessory.
 * <p>
 * The upgrade starts with FotaStart and FotaReboot: the accessory reboots into its upgrade mode,
 * so the link drops and comes back. Then the accessory asks for the firmware size and its blocks,
 * which the {@link FirmwareFetcher} serves, and tells when it is done. A link lost after the
 * accessory came back marks the upgrade as interrupted; it restarts when the accessory asks for
 * the size again.
 */
public class FotaController implements ConnectionController.AhaConnectionObserver {

    /**
     * Told as an upgrade goes on.
     */
    public interface ProgressObserver {
        /** The accessory has rebooted into its upgrade mode and is to connect again. */
        void onConnecting();

        /** The accessory has connected again. */
        void onConnected();

        /** The accessory is connected and about to fetch the firmware. */
        void onPreparing();

        /**
         * A part of the firmware was downloaded to the accessory.
         *
         * @param ratio the part downloaded so far, 0-1
         */
        void onDownloaded(float ratio);

        /** The link was lost during the upgrade. */
        void onInterrupted();

        /** The accessory has received the whole firmware. */
        void onCompleted();
    }

    private enum State {
        /** No upgrade. */
        IDLE,
        /** Upgrade started, waiting for the accessory to reboot. */
        STARTING,
        /** Accessory rebooted, waiting for it to connect again. */
        CONNECTING,
        /** Accessory connected in upgrade mode, waiting for it to ask for the firmware. */
        PREPARING,
        /** Accessory is fetching the firmware. */
        DOWNLOADING,
        /** Link lost while preparing or downloading. */
        INTERRUPTED,
        /** Accessory has received the firmware. */
        COMPLETED
    }

    private final AccessoryState mAccessoryState;
    private final FirmwareFetcher mFirmwareFetcher;
    private final ConnectionController mConnectionController;
    private final FirmwareConfiguration mFirmwareConfiguration;
    /**
     * A copy-on-write list, so the activity can add or remove itself while the controller walks
     * the list on another thread.
     */
    private final List<ProgressObserver> mProgressObservers =
            new CopyOnWriteArrayList<ProgressObserver>();
    private final FotaNotification mFotaNotification;
    private final FotaProgressNotification mFotaProgressNotification;

    private State mState = State.IDLE;
    private int mStatusTextResId = R.string.fota_please_wait;
    private float mProgressRatio;

    /**
     * Creates the controller and starts observing the connection.
     *
     * @param context the context used for resources, notifications and activities
     * @param accessoryState the accessory state
     * @param firmwareFetcher serves the firmware to the accessory
     * @param connectionController the link to the accessory
     * @param firmwareConfiguration tells which firmware is outdated
     */
    public FotaController(Context context, AccessoryState accessoryState,
            FirmwareFetcher firmwareFetcher, ConnectionController connectionController,
            FirmwareConfiguration firmwareConfiguration) {
        mAccessoryState = accessoryState;
        mFirmwareFetcher = firmwareFetcher;
        mConnectionController = connectionController;
        mFirmwareConfiguration = firmwareConfiguration;
        mFotaNotification = new FotaNotification(context);
        mFotaProgressNotification = new FotaProgressNotification(this, context);
        // Fetch events drive the downloading and completed states.
        mFirmwareFetcher.setFetchObserver(mFetchObserver);
        mConnectionController.addConnectionObserver(this);
    }

    public void addProgressObserver(ProgressObserver observer) {
        mProgressObservers.add(observer);
    }

    public void removeProgressObserver(ProgressObserver observer) {
        mProgressObservers.remove(observer);
    }

    /**
     * @return the string resource describing the upgrade status
     */
    public int getStatusTextResId() {
        return mStatusTextResId;
    }

    /**
     * @return the part of the firmware downloaded, 0-1
     */
    public float getProgressRatio() {
        return mProgressRatio;
    }

    public FirmwareFetcher getFirmwareFetcher() {
        return mFirmwareFetcher;
    }

    /**
     * @return true if the accessory runs an outdated firmware
     */
    public boolean isUpgradeRecommended() {
        return mFirmwareConfiguration.isUpgradeRecommended();
    }

    /**
     * Called when the accessory has told its firmware version. Shows the recommendation
     * notification if the accessory's firmware is outdated and hides it if not. The progress
     * notification of a completed upgrade is removed, as the accessory runs again.
     */
    public void checkIfUpgradeRecommended() {
        AhaLog.d("Accessory firmware %s.", mAccessoryState.getAppVersion());
        // A completed upgrade ends when the accessory reports its version again after its reboot.
        if (mState == State.COMPLETED) {
            mState = State.IDLE;
            mFotaProgressNotification.hide();
        }
        if (mFirmwareConfiguration.isUpgradeRecommended()) {
            mFotaNotification.setStatusTextResId(R.string.fota_recommendation);
            mFotaNotification.show();
        } else {
            mFotaNotification.hide();
        }
    }

    /**
     * @return true from the start of an upgrade until it completes or is aborted, also while
     *         interrupted
     */
    public boolean isUpdateOngoing() {
        // This is also true in STARTING, CONNECTING and INTERRUPTED.
        return mState != State.IDLE && mState != State.COMPLETED;
    }

    /**
     * @return true if the link was lost during the upgrade
     */
    public boolean isUpdateInterrupted() {
        return mState == State.INTERRUPTED;
    }

    /**
     * @return true if the accessory has received the whole firmware
     */
    boolean isUpdateCompleted() {
        return mState == State.COMPLETED;
    }

    /**
     * Gives up the upgrade; the accessory runs its normal firmware.
     */
    public void abortUpgrade() {
        AhaLog.d("FOTA aborted.");
        // The status text and the ratio are kept until the next start or reset.
        mState = State.IDLE;
        mFotaProgressNotification.hide();
    }

    /**
     * Resumes an upgrade when the accessory, in its upgrade mode, asks for the firmware while no
     * upgrade runs or the running one was interrupted.
     */
    public void restartFailedUpgrade() {
        AhaLog.d("FOTA restarted.");
        mProgressRatio = 0;
        mFotaNotification.hide();
        mFotaProgressNotification.show();
        // When the link is already up, the wait for the accessory to connect again is skipped.
        if (mConnectionController.isConnected()) {
            setState(State.PREPARING, R.string.fota_preparing);
            for (ProgressObserver observer : mProgressObservers) {
                observer.onPreparing();
            }
        } else {
            setState(State.CONNECTING, R.string.fota_connecting);
            for (ProgressObserver observer : mProgressObservers) {
                observer.onConnecting();
            }
        }
    }

    /**
     * Clears any upgrade and its notifications.
     */
    public void reset() {
        mState = State.IDLE;
        mStatusTextResId = R.string.fota_please_wait;
        mProgressRatio = 0;
        mFotaNotification.hide();
        mFotaProgressNotification.hide();
    }

    /**
     * Starts an upgrade: tells the accessory which firmware comes and reboots it into its upgrade
     * mode.
     */
    public void startUpgrade() {
        int firmwareId = mFirmwareConfiguration.getNextOutdatedFirmwareId();
        AhaLog.d("FOTA start, firmware %d.", firmwareId);
        // The state is set before the commands go out. The link drop caused by the reboot must
        // find STARTING to be read as the expected reboot and not as an interruption.
        setState(State.STARTING, R.string.fota_please_wait);
        mProgressRatio = 0;
        mFotaNotification.hide();
        mFotaProgressNotification.show();
        // With no outdated firmware, no FotaStart is sent, but the reboot still is.
        if (firmwareId != FotaStart.INVALID_FIRMWARE_ID) {
            mConnectionController.sendCommand(new FotaStart(firmwareId));
        }
        mConnectionController.sendCommand(new FotaReboot());
    }

    /**
     * Shows the upgrade status to the user.
     *
     * @param context the context to start the activity from
     */
    public void showFotaStatus(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setClass(context, FotaActivity.class));
    }

    private void setState(State state, int statusTextResId) {
        AhaLog.d("FOTA state %s.", state);
        mState = state;
        mStatusTextResId = statusTextResId;
    }

    @Override
    public void onConnected() {
        // A connect counts only after the reboot. Observers get onConnected while the state is
        // still CONNECTING, then onPreparing after the move.
        if (mState == State.CONNECTING) {
            for (ProgressObserver observer : mProgressObservers) {
                observer.onConnected();
            }
            setState(State.PREPARING, R.string.fota_preparing);
            for (ProgressObserver observer : mProgressObservers) {
                observer.onPreparing();
            }
        }
    }

    @Override
    public void onDisconnected() {
        // A drop in STARTING is the expected reboot. A drop while preparing or downloading is a
        // loss. In any other state the drop is ignored.
        if (mState == State.STARTING) {
            setState(State.CONNECTING, R.string.fota_connecting);
            for (ProgressObserver observer : mProgressObservers) {
                observer.onConnecting();
            }
        } else if (mState == State.PREPARING || mState == State.DOWNLOADING) {
            setState(State.INTERRUPTED, R.string.fota_interrupted);
            for (ProgressObserver observer : mProgressObservers) {
                observer.onInterrupted();
            }
        }
    }

    /** Follows the accessory fetching the firmware. */
    private final FirmwareFetcher.FetchObserver mFetchObserver =
        new FirmwareFetcher.FetchObserver() {
            public void onFetchStarted() {
                // This also holds while interrupted, connecting or starting, so a new size request
                // resumes from any of them, with progress back at 0. In IDLE or COMPLETED it is
                // ignored.
                if (isUpdateOngoing()) {
                    mProgressRatio = 0;
                    setState(State.DOWNLOADING, R.string.fota_downloading);
                    for (ProgressObserver observer : mProgressObservers) {
                        observer.onDownloaded(mProgressRatio);
                    }
                }
            }

            public void onBlockFetched(float ratio) {
                // Blocks move the progress only while downloading. A block served after an
                // interruption is not shown.
                if (mState == State.DOWNLOADING) {
                    mProgressRatio = ratio;
                    for (ProgressObserver observer : mProgressObservers) {
                        observer.onDownloaded(ratio);
                    }
                }
            }

            public void onFetchDone() {
                // A fetch that finishes while interrupted still completes the upgrade. The state
                // stays COMPLETED until checkIfUpgradeRecommended or reset.
                if (isUpdateOngoing()) {
                    mProgressRatio = 1.0f;
                    setState(State.COMPLETED, R.string.fota_completed);
                    for (ProgressObserver observer : mProgressObservers) {
                        observer.onCompleted();
                    }
                }
            }
        };
}
