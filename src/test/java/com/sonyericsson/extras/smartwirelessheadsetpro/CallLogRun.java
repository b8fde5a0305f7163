package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.CallLog;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The call log on the headset: with three calls in the phone's call log, the headset opens the
 * call-log extension, browses it, cancels a call and calls back; then, with an empty call log,
 * opens it by a long press of the call key. Prints what crosses the link, each image the headset
 * gets and what it shows, and saves the images as target/calllog-*.png. Not part of the plain
 * test run; README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class CallLogRun {

    static {
        ShadowLog.stream = System.out;
    }

    private static final String[] NAMES = {"Alice", "+46709876543", "Bob"};
    private static final int[] ICONS = {
        R.drawable.lance_call_incoming_icn, R.drawable.lance_call_missed_icn,
        R.drawable.lance_call_outgoing_icn
    };

    /**
     * Saves the image and prints which of the calls' names and type icons it shows.
     */
    private static void show(Aha aha, CallLogHeadset.Image image, String name) throws Exception {
        image.save(name);
        StringBuilder shown = new StringBuilder("The image shows:");
        for (String text : NAMES) {
            if (image.showsText(aha, text, Color.BLACK, Color.WHITE)) {
                shown.append(" name '").append(text).append("'");
            }
        }
        for (int icon : ICONS) {
            if (image.showsIcon(aha, icon)) {
                shown.append(" icon ").append(aha.getResources().getResourceEntryName(icon));
            }
        }
        System.out.println(shown);
    }

    private static void printStartedActivity(Aha aha) {
        Intent started = shadowOf(aha).getNextStartedActivity();
        System.out.println("Started activity: " + (started == null ? "none"
                : started.getAction() + " " + started.getData().getScheme() + ":"
                        + started.getData().getSchemeSpecificPart()));
    }

    @Test
    public void browseAndCallBack() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        CallLogHeadset.addCall(aha, "+46701234567", "Alice", CallLog.Calls.INCOMING_TYPE,
                now - 10 * 60000);
        CallLogHeadset.addCall(aha, "+46709876543", null, CallLog.Calls.MISSED_TYPE,
                now - 60 * 60000);
        CallLogHeadset.addCall(aha, "+4631555000", "Bob", CallLog.Calls.OUTGOING_TYPE,
                now - 26 * 3600000L);
        StartRun.printTable(aha, "(phone) call log", CallLog.Calls.CONTENT_URI);

        CallLogHeadset headset = CallLogHeadset.connect(aha, true);
        StartRun.printTable(aha, "extension", Registration.Extension.URI);
        StartRun.printTable(aha, "api_registration", Registration.ApiRegistration.URI);

        System.out.println("== The headset opens the call log (CallLogSelect)");
        CallLogHeadset.Image newest = headset.selectCallLog();
        show(aha, newest, "calllog-1-newest");
        System.out.println("== Next");
        CallLogHeadset.Image second = headset.press(CallLogHeadset.KEY_NEXT);
        show(aha, second, "calllog-2-next");
        System.out.println("== Next");
        CallLogHeadset.Image third = headset.press(CallLogHeadset.KEY_NEXT);
        show(aha, third, "calllog-3-next");
        System.out.println("== Previous");
        CallLogHeadset.Image back = headset.press(CallLogHeadset.KEY_PREVIOUS);
        System.out.println("Same image as the second call: " + back.sameAs(second));
        System.out.println("== Previous");
        back = headset.press(CallLogHeadset.KEY_PREVIOUS);
        System.out.println("Same image as the newest call: " + back.sameAs(newest));

        System.out.println("== Call key (select)");
        CallLogHeadset.Image prompt = headset.press(CallLogHeadset.KEY_CALL);
        prompt.save("calllog-4-prompt");
        System.out.println("The image shows the prompt '"
                + aha.getString(R.string.make_call_prompt, "Alice") + "': "
                + prompt.showsText(aha, aha.getString(R.string.make_call_prompt, "Alice"),
                        Color.WHITE, Color.BLACK));
        System.out.println("== Next (focus to Cancel)");
        headset.press(CallLogHeadset.KEY_NEXT).save("calllog-5-prompt-cancel");
        System.out.println("== Call key (Cancel)");
        back = headset.press(CallLogHeadset.KEY_CALL);
        System.out.println("Same image as the newest call: " + back.sameAs(newest));
        printStartedActivity(aha);

        System.out.println("== Call key (select), then call key (OK)");
        headset.press(CallLogHeadset.KEY_CALL);
        back = headset.press(CallLogHeadset.KEY_CALL);
        System.out.println("Same image as the newest call: " + back.sameAs(newest));
        printStartedActivity(aha);
    }

    @Test
    public void emptyCallLog() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        StartRun.printTable(aha, "(phone) call log", CallLog.Calls.CONTENT_URI);
        CallLogHeadset headset = CallLogHeadset.connect(aha, true);

        System.out.println("== On the notification level, a long press of the call key");
        CallLogHeadset.Image empty = headset.longPressCallKey();
        empty.save("calllog-6-empty");
        String text = aha.getString(R.string.call_log_is_empty);
        System.out.println("The image shows '" + text + "': "
                + empty.showsText(aha, text, Color.WHITE, Color.BLACK));
    }
}
