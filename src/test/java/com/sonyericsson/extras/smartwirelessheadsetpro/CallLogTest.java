/*
 * Drives the call-log feature end to end through CallLogHeadset. Each test seeds the phone's call
 * log, connects the headset, opens the log and presses keys. It checks each image the headset
 * receives by searching it for rendered text and icons, and reads started activities from
 * Robolectric's shadow application to check dialling.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.CallLog;

import com.sonyericsson.j2.Aha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The call log on the headset's display, from the headset's commands through CallLogService and
 * its controls back to the images the headset gets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class CallLogTest {

    @Test
    public void browsingShowsTheNewestCallFirstAndNextAndPreviousMoveBetweenCalls()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Bob's call is 26 hours old (26 × 3,600,000 ms), Alice's is 10 minutes old and the missed
        // call is one hour old. Newest first, the order is therefore Alice, missed, Bob, which
        // differs from the insertion order, so the list must be sorted by date.
        CallLogHeadset.addCall(aha, "+4631555000", "Bob", CallLog.Calls.OUTGOING_TYPE,
                now - 26 * 3600000L);
        CallLogHeadset.addCall(aha, "+46701234567", "Alice", CallLog.Calls.INCOMING_TYPE,
                now - 600000);
        // With no cached name, this entry must show its number, as asserted below.
        CallLogHeadset.addCall(aha, "+46709876543", null, CallLog.Calls.MISSED_TYPE,
                now - 3600000);
        CallLogHeadset headset = CallLogHeadset.connect(aha);

        CallLogHeadset.Image newest = headset.selectCallLog();
        assertTrue(newest.showsText(aha, "Alice", Color.BLACK, Color.WHITE));
        assertTrue(newest.showsIcon(aha, R.drawable.lance_call_incoming_icn));
        CallLogHeadset.Image missed = headset.press(CallLogHeadset.KEY_NEXT);
        assertTrue(missed.showsText(aha, "+46709876543", Color.BLACK, Color.WHITE));
        assertTrue(missed.showsIcon(aha, R.drawable.lance_call_missed_icn));
        CallLogHeadset.Image oldest = headset.press(CallLogHeadset.KEY_NEXT);
        assertTrue(oldest.showsText(aha, "Bob", Color.BLACK, Color.WHITE));
        assertTrue(oldest.showsIcon(aha, R.drawable.lance_call_outgoing_icn));
        // A negative check, so the icon match must tell the call types apart rather than accept
        // any icon.
        assertFalse(oldest.showsIcon(aha, R.drawable.lance_call_incoming_icn));
        // Previous from the oldest entry must give an image with the same position and pixels as
        // the missed-call image.
        assertTrue(headset.press(CallLogHeadset.KEY_PREVIOUS).sameAs(missed));
    }

    @Test
    public void callingBackAsksFirstThenCallsTheNumberAndCancelReturnsToTheList()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        CallLogHeadset.addCall(aha, "+46701234567", "Alice", CallLog.Calls.MISSED_TYPE,
                System.currentTimeMillis() - 600000);
        CallLogHeadset headset = CallLogHeadset.connect(aha);
        CallLogHeadset.Image list = headset.selectCallLog();

        // The first call-key press shows a confirmation prompt naming the caller, in white on
        // black.
        CallLogHeadset.Image prompt = headset.press(CallLogHeadset.KEY_CALL);
        assertTrue(prompt.showsText(aha, aha.getString(R.string.make_call_prompt, "Alice"),
                Color.WHITE, Color.BLACK));
        // Next moves to the prompt's other choice, and a call-key press then cancels back to the
        // unchanged list without starting any activity.
        headset.press(CallLogHeadset.KEY_NEXT);
        assertTrue(headset.press(CallLogHeadset.KEY_CALL).sameAs(list));
        assertNull(shadowOf(aha).getNextStartedActivity());

        // Without next, the second call-key press confirms. The list comes back and an ACTION_CALL
        // intent with the tel number is started.
        headset.press(CallLogHeadset.KEY_CALL);
        assertTrue(headset.press(CallLogHeadset.KEY_CALL).sameAs(list));
        Intent call = shadowOf(aha).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+46701234567", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void longPressOfTheCallKeyOpensTheCallLogAndAnEmptyOneSaysSo() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // No calls are added here, so the call log is empty.
        CallLogHeadset headset = CallLogHeadset.connect(aha);

        // The long press is sent from the notification level, as longPressCallKey does before the
        // key event.
        CallLogHeadset.Image empty = headset.longPressCallKey();
        assertTrue(empty.showsText(aha, aha.getString(R.string.call_log_is_empty), Color.WHITE,
                Color.BLACK));
    }
}
