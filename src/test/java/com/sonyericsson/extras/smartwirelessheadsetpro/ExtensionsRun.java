package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.content.Aea;
import com.velnenor.smartconnect.headsetaha.preferences.ExtensionPreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetExtensions;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Extensions: two extensions registered in the host app reach the headset's app list and the
 * extensions screen, and one is turned off in its settings. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class ExtensionsRun {

    static {
        ShadowLog.stream = System.out;
    }

    private HeadsetStandin headset;
    private int printed;

    /**
     * Prints the commands the app has sent since the last call, once its writer thread has been
     * quiet for 100 ms.
     */
    private void printSent() throws Exception {
        List<Command> received = headset.receive();
        for (int quiet = 0; quiet < 5; quiet++) {
            Host.PUMP.run();
            Thread.sleep(20);
            if (headset.receive().size() != received.size()) {
                received = headset.receive();
                quiet = 0;
            }
        }
        for (; printed < received.size(); printed++) {
            System.out.println("app -> headset: " + received.get(printed));
        }
    }

    private void printLists(Aha aha) {
        StringBuilder all = new StringBuilder();
        for (Aea aea : aha.getAhaEngine().getAeaProvider().getLwmAeaList()) {
            all.append(" [").append(aea.getName()).append(" ").append(aea.getPackageName()).append("]");
        }
        StringBuilder apps = new StringBuilder();
        for (Aea aea : aha.getAhaEngine().getAeaProvider().getAppList()) {
            apps.append(" [").append(aea.getName()).append("]");
        }
        System.out.println("AEA list:" + all);
        System.out.println("App list (what the headset is told):" + apps
                + "  (the built-in call log is kept out of it: the headset opens it with its own command, 39)");
    }

    /** The headset asks for its app list; prints each request, answer and icon. */
    private void askAppList() throws Exception {
        printSent();
        System.out.println("headset -> app: AppCountRequest (32), then per app AppNameRequest (34)"
                + " and AppIconRequest (36)");
        List<HeadsetStandin.AppCommand> answers = ExtensionsTest.askAppList(headset);
        System.out.println("app -> headset: " + answers.get(0) + "  (count "
                + answers.get(0).getData()[0] + ")");
        for (int i = 1; i < answers.size(); i += 2) {
            System.out.println("app -> headset: " + answers.get(i) + "  (name \""
                    + answers.get(i).getText() + "\")");
            byte[] icon = answers.get(i + 1).getData();
            System.out.println("app -> headset: " + answers.get(i + 1) + "  (icon, " + icon.length
                    + " bytes, 18x18 one bit a pixel, # = black):");
            for (int y = 0; y < icon.length / 3; y++) {
                StringBuilder row = new StringBuilder("    ");
                for (int x = 0; x < 18; x++) {
                    row.append((icon[y * 3 + x / 8] >> (x % 8) & 1) == 1 ? '#' : '.');
                }
                System.out.println(row);
            }
        }
        printed = headset.receive().size();
    }

    private static void printRows(HeadsetExtensions screen) {
        PreferenceCategory rows = ExtensionsTest.myExtensions(screen);
        System.out.println("Extensions screen, \"" + rows.getTitle() + "\":");
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            Preference row = rows.getPreference(i);
            System.out.println("  " + row.getTitle() + " - " + row.getSummary()
                    + (row.getIcon() != null ? " (icon " + row.getIcon().getIntrinsicWidth() + "x"
                            + row.getIcon().getIntrinsicHeight() + ")" : " (no icon)"));
        }
    }

    /**
     * Lets the screen lay out its changed rows and shows the check boxes in their end state (their
     * animations do not run here) before a screenshot.
     */
    private static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
    }

    @Test
    public void extensions() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        System.out.println("== Start: the host app lists no extensions yet");
        ExtensionsTest.reload();
        printLists(aha);

        System.out.println("== The headset connects");
        headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        printSent();
        askAppList();

        System.out.println("== Two extensions register in the host app for this host");
        ExtensionsTest.addControlExtension(aha, "com.example.radio", "Radio", Color.BLUE, true);
        ExtensionsTest.addControlExtension(aha, "com.example.timer", "Timer", Color.RED, false);
        StartRun.printTable(aha, "extensions", Registration.Extension.URI);
        StartRun.printTable(aha, "registration", Registration.ApiRegistration.URI);
        ExtensionsTest.reload();
        printLists(aha);
        printSent();
        askAppList();

        System.out.println("== Home screen -> Extensions");
        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class).setup().get();
        System.out.println("(opening home stores its default \"new events\" = true in the general"
                + " settings, which tells every known extension's observers:)");
        printSent();
        Preference link = null;
        for (int i = 0; i < home.getPreferenceScreen().getPreferenceCount(); i++) {
            if (aha.getString(R.string.extensions).equals(
                    home.getPreferenceScreen().getPreference(i).getTitle())) {
                link = home.getPreferenceScreen().getPreference(i);
            }
        }
        ExtensionsTest.tap(home, link);
        Intent toExtensions = shadowOf(home).getNextStartedActivity();
        System.out.println("Started: " + toExtensions.getComponent().getClassName());
        ActivityController<HeadsetExtensions> extensions =
                Robolectric.buildActivity(HeadsetExtensions.class, toExtensions).setup();
        HeadsetExtensions screen = extensions.get();
        printRows(screen);
        settle(screen);
        Screenshots.save(screen, "extensions-list");

        System.out.println("== Extensions -> Timer");
        ExtensionsTest.tap(screen, ExtensionsTest.myExtensions(screen).getPreference(1));
        Intent toSettings = shadowOf(screen).getNextStartedActivity();
        System.out.println("Started: " + toSettings.getComponent().getClassName()
                + " with packageName=" + toSettings.getStringExtra("packageName"));
        ExtensionPreferences settings = Robolectric.buildActivity(ExtensionPreferences.class,
                toSettings).setup().get();
        Preference enable = settings.findPreference(settings.getString(R.string.enable_aea_pref_key));
        System.out.println("Settings screen title: " + settings.getTitle() + "; switch \""
                + enable.getTitle() + "\" checked="
                + ((CheckBoxPreference) enable).isChecked());
        System.out.println("(opening it stores the screen's defaults in the extension's own file:)");
        printSent();
        settle(settings);
        Screenshots.save(settings, "extension-settings");

        System.out.println("== The user turns Timer off");
        ExtensionsTest.tap(settings, enable);
        System.out.println("Switch checked=" + ((CheckBoxPreference) enable)
                .isChecked());
        System.out.println("Stored in com.example.timer: " + aha.getSharedPreferences(
                "com.example.timer", 0).getAll());
        System.out.println("Stored in com.example.radio: " + aha.getSharedPreferences(
                "com.example.radio", 0).getAll());
        printSent();
        printLists(aha);
        askAppList();
        settle(settings);
        Screenshots.save(settings, "extension-settings-off");

        System.out.println("== Back on the extensions screen");
        extensions.pause().resume();
        printRows(screen);
        settle(screen);
        Screenshots.save(screen, "extensions-list-after");
    }
}
