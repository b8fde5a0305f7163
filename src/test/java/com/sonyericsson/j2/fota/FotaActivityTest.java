package com.sonyericsson.j2.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The activity shows the step that fits the application's FOTA controller and follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaActivityTest {

    private Aha aha;
    private FotaController controller;

    @Before
    public void setUp() {
        aha = (Aha) RuntimeEnvironment.getApplication();
        controller = aha.getAhaEngine().getFotaController();
    }

    private FotaActivity start() {
        ActivityController<FotaActivity> ac = Robolectric.buildActivity(FotaActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return ac.get();
    }

    private String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private void collectText(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }

    @Test
    public void upToDateAccessoryNeedsNoUpgrade() {
        aha.getAhaEngine().getAccessoryState().setAppVersion(
                aha.getString(R.string.bundled_firmware_app_version));
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(aha.getString(R.string.fota_not_needed)));
    }

    @Test
    public void recommendedThenMakeSure() {
        aha.getAhaEngine().getAccessoryState().setAppVersion("1.0.0");
        FotaActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(aha.getString(R.string.fota_recommendation)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog makeSure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(makeSure).contains(aha.getString(R.string.fota_make_sure_content)));
        assertFalse(dialog.isShowing());
        makeSure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressFollowsTheDownloadAndEndsCompleted() throws Exception {
        // As when the accessory, in its upgrade mode, asks for the size.
        controller.restartFailedUpgrade();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FotaProgressDialog);
        FirmwareFetcher fetcher = controller.getFirmwareFetcher();
        fetcher.getFirmwareSize();
        fetcher.getBlockData(0, 2048);
        ShadowLooper.idleMainLooper();
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.downloadProgressBar);
        assertFalse(bar.isIndeterminate());
        assertEquals(500, bar.getProgress());
        assertEquals(aha.getString(R.string.fota_downloading),
                ((TextView) dialog.findViewById(R.id.statusTextView)).getText().toString());
        fetcher.done();
        ShadowLooper.idleMainLooper();
        Dialog completed = ShadowDialog.getLatestDialog();
        assertNotNull(completed);
        assertTrue(dialogText(completed).contains(aha.getString(R.string.fota_completed)));
        assertFalse(dialog.isShowing());
    }
}
