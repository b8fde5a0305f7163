/*
 * Registers extensions in the host app's tables with Host.addExtension and lets the app reload
 * them. It then checks three things: what the app answers when the headset asks for its app list,
 * what the extensions screen shows, and how the enable switch in ExtensionPreferences changes
 * both. Each test registers extensions, runs reload(), connects with Host.connect and takes the
 * preference commands the connection sends. Only after that does it act and assert. Taking those
 * commands between steps matters, so that each later takePreferences sees only what the step under
 * test sent.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.content.Aea;
import com.velnenor.smartconnect.headsetaha.CallLogAeaAdaptor;
import com.velnenor.smartconnect.headsetaha.preferences.ExtensionPreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetExtensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Extensions registered in the host app: the app list the headset reads, the extensions screen
 * and the enable switch in an extension's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class ExtensionsTest {

    /** The host package the app registers; extensions register their APIs for it. */
    static final String THIS_HOST = "com.sonyericsson.extras.smartwirelessheadsetpro";

    /** How long the app waits after a change in the extension tables before it reloads them. */
    static final Duration RELOAD_DELAY = Duration.ofMillis(500);

    /**
     * Adds a control extension for this host, with one icon for the phone and the headset whose
     * first columns are black.
     */
    static void addControlExtension(Aha aha, String packageName, String name, int blackColumns)
            throws Exception {
        // The same URI is passed as both the colour and the black-and-white icon, so the phone and
        // the headset get the same picture.
        String icon = EventRows.writeIcon(aha, name, blackColumns);
        // Notification API 0, control API 1 and this host make it a control extension for this
        // host; the third test shows that other combinations are left out of the headset's list.
        Host.addExtension(aha, packageName, name, icon, icon, 0, THIS_HOST, 1);
    }

    /**
     * Lets the app's main thread run what is due and then the delayed reload of the extension
     * tables.
     */
    static void reload() {
        // Runs what is already due first, such as change callbacks, which can post the delayed
        // reload.
        Host.PUMP.run();
        // The reload is posted with a delay, so idle() alone would not run it; idleFor moves the
        // paused looper's clock on by RELOAD_DELAY so it comes due.
        shadowOf(Looper.getMainLooper()).idleFor(RELOAD_DELAY);
    }

    /**
     * Asks the app list as the headset does: the count, then each app's name and icon.
     *
     * @return the app's answers, count first
     */
    static List<HeadsetStandin.AppCommand> askAppList(HeadsetStandin headset) throws Exception {
        List<HeadsetStandin.AppCommand> answers = new ArrayList<HeadsetStandin.AppCommand>();
        headset.send(Command.COMMAND_APP_COUNT_REQ);
        HeadsetStandin.AppCommand count = (HeadsetStandin.AppCommand) headset.waitFor(
                Command.COMMAND_APP_COUNT_RSP, Host.TIMEOUT_MS, Host.PUMP);
        answers.add(count);
        // The first data byte is the count; being a signed Java byte, the loop covers up to 127
        // apps.
        for (int i = 0; i < count.getData()[0]; i++) {
            // Name then icon for each index gives the layout [count, name0, icon0, name1, icon1,
            // ...]. With two apps, the names are at 1 and 3 and the icons at 2 and 4, which is how
            // the tests read them.
            headset.send(Command.COMMAND_APP_NAME_REQ, (byte) i);
            answers.add((HeadsetStandin.AppCommand) headset.waitFor(Command.COMMAND_APP_NAME_RSP,
                    Host.TIMEOUT_MS, Host.PUMP));
            headset.send(Command.COMMAND_APP_ICON_REQ, (byte) i);
            answers.add((HeadsetStandin.AppCommand) headset.waitFor(Command.COMMAND_APP_ICON_RSP,
                    Host.TIMEOUT_MS, Host.PUMP));
        }
        return answers;
    }

    /**
     * Waits for the next preference commands the app sends (the app writes on its own thread).
     *
     * @return each as [id, value], in the order sent
     */
    static List<List<Integer>> takePreferences(HeadsetStandin headset, int count) throws Exception {
        List<List<Integer>> preferences = new ArrayList<List<Integer>>();
        for (int i = 0; i < count; i++) {
            // Waits with Host.PUMP so the main looper keeps running while the app's own thread
            // writes.
            Command command = headset.waitFor(112, Host.TIMEOUT_MS, Host.PUMP);
            byte[] data = ((HeadsetStandin.AppCommand) command).getData();
            // The first two data bytes become signed ints in immutable lists, so a whole sequence
            // compares by equals against List.of literals.
            preferences.add(List.of((int) data[0], (int) data[1]));
        }
        return preferences;
    }

    /**
     * Taps a row of a settings screen as the user does, through the screen's list.
     */
    static void tap(PreferenceActivity activity, Preference preference) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the Preference objects themselves, so identity finds the row.
            if (adapter.getItem(i) == preference) {
                // getChildAt takes a visible-child index, which matches the adapter position only
                // while the list starts at its first row.
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                // Runs what the click posted to the main thread, such as a started activity or a
                // changed preference.
                Host.PUMP.run();
                return;
            }
        }
        // Fails the test when the preference has no row in the list.
        throw new AssertionError("No row for " + preference.getTitle());
    }

    /**
     * The extension rows of the extensions screen.
     */
    static PreferenceCategory myExtensions(PreferenceActivity screen) {
        return (PreferenceCategory) screen.findPreference(screen.getString(R.string.my_apps_pref_key));
    }

    @Test
    public void extensionsInTheHostAppReachTheHeadsetsAppList() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // Reloading before connecting means the app has read the still empty tables, so the
        // extensions added later arrive as a change.
        reload();
        HeadsetStandin headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        // Takes the four preference commands that connecting sends, so the next assertion sees
        // only the reload's.
        takePreferences(headset, 4);

        addControlExtension(aha, "com.example.radio", "Radio", 4);
        addControlExtension(aha, "com.example.timer", "Timer", 12);
        reload();

        // The reload after adding two extensions sends exactly one preference command.
        assertEquals(List.of(List.of(1, 1)), takePreferences(headset, 1));
        List<HeadsetStandin.AppCommand> answers = askAppList(headset);
        assertArrayEquals(new byte[] {2}, answers.get(0).getData());
        assertEquals("Radio", answers.get(1).getText());
        assertEquals("Timer", answers.get(3).getText());
        // Different black-column counts (4 and 12) tell the two icons apart, so this also checks
        // that the icons stay with their own names.
        assertArrayEquals(EventRows.iconBits(4), answers.get(2).getData());
        assertArrayEquals(EventRows.iconBits(12), answers.get(4).getData());
    }

    @Test
    public void theEnableSwitchTakesAnExtensionOffTheHeadsetAndBack() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        addControlExtension(aha, "com.example.radio", "Radio", 4);
        addControlExtension(aha, "com.example.timer", "Timer", 12);
        // Here both extensions are loaded before the connection, so the headset's list starts with
        // two apps.
        reload();
        HeadsetStandin headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        takePreferences(headset, 4);

        HeadsetExtensions screen = Robolectric.buildActivity(HeadsetExtensions.class).setup().get();
        // Row 1 is the second extension row, which is Timer, as the title check below confirms.
        tap(screen, myExtensions(screen).getPreference(1));
        // The tap starts ExtensionPreferences; its intent is taken and used to build that screen.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        ExtensionPreferences settings = Robolectric.buildActivity(ExtensionPreferences.class, opened)
                .setup().get();
        assertEquals("Timer", settings.getTitle().toString());
        Preference enable = settings.findPreference(settings.getString(R.string.enable_aea_pref_key));
        // The first opening stores the screen's defaults, which already pushes the preferences.
        takePreferences(headset, 3);

        // One tap turns the switch off and sends three preference commands in this order.
        tap(settings, enable);
        assertEquals(List.of(List.of(5, 1), List.of(1, 1), List.of(4, 1)), takePreferences(headset, 3));
        // The default true means a false can only come from the value written to the package's own
        // preferences.
        assertFalse(aha.getSharedPreferences("com.example.timer", 0)
                .getBoolean(settings.getString(R.string.enable_aea_pref_key), true));
        List<HeadsetStandin.AppCommand> answers = askAppList(headset);
        assertArrayEquals(new byte[] {1}, answers.get(0).getData());
        assertEquals("Radio", answers.get(1).getText());

        // A second tap turns it back on; the same three commands follow and the list counts two
        // again.
        tap(settings, enable);
        assertEquals(List.of(List.of(5, 1), List.of(1, 1), List.of(4, 1)), takePreferences(headset, 3));
        assertArrayEquals(new byte[] {2}, askAppList(headset).get(0).getData());
    }

    @Test
    public void onlyControlExtensionsForThisHostCountAndTheCallLogIsBuiltIn() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        addControlExtension(aha, "com.example.radio", "Radio", 4);
        // Registered for another host, so it should not count.
        Host.addExtension(aha, "com.example.elsewhere", "Elsewhere", null, null, 0,
                "com.example.otherhost", 1);
        // Notification API only (control API 0): it appears in the engine's list below but not in
        // the headset's.
        Host.addExtension(aha, "com.example.news", "News", null, null, 1, THIS_HOST, 0);
        // A registration under the call log package name is not listed by its registered name; the
        // built-in call log is listed under its resource name instead.
        Host.addExtension(aha, CallLogAeaAdaptor.getCallLogPackageName(), "Registered call log", null,
                null, 0, THIS_HOST, 1);
        reload();

        List<String> names = new ArrayList<String>();
        for (Aea aea : aha.getAhaEngine().getAeaProvider().getLwmAeaList()) {
            names.add(aea.getName());
        }
        // Expected order: Radio, News, then the built-in call log; Elsewhere is absent.
        assertEquals(List.of("Radio", "News", aha.getString(
                com.velnenor.smartconnect.headsetaha.R.string.extension_name)), names);
        HeadsetStandin headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        List<HeadsetStandin.AppCommand> answers = askAppList(headset);
        // Only Radio reaches the headset: News has no control API, and the call log is not in the
        // app list.
        assertArrayEquals(new byte[] {1}, answers.get(0).getData());
        assertEquals("Radio", answers.get(1).getText());
    }

    @Test
    public void anIconThatDoesNotDecodeIsAnsweredEmptyAndShownAsThePlaceholder() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // Points at a file that is never written, so the icon cannot be decoded.
        String missing = Uri.fromFile(new File(aha.getFilesDir(), "missing.png")).toString();
        Host.addExtension(aha, "com.example.radio", "Radio", missing, missing, 0, THIS_HOST, 1);
        reload();
        HeadsetStandin headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));

        List<HeadsetStandin.AppCommand> answers = askAppList(headset);
        assertEquals("Radio", answers.get(1).getText());
        // The icon answer still comes, with zero data bytes.
        assertEquals(0, answers.get(2).getData().length);

        HeadsetExtensions screen = Robolectric.buildActivity(HeadsetExtensions.class).setup().get();
        Preference row = myExtensions(screen).getPreference(0);
        assertEquals("Radio", row.getTitle().toString());
        // The screen row shows the missing_source_icon drawable instead.
        assertEquals(R.drawable.missing_source_icon, shadowOf(row.getIcon()).getCreatedFromResId());
    }

    @Test
    public void turningOffTheLastExtensionTellsTheHeadsetItsAppListIsEmpty() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        addControlExtension(aha, "com.example.radio", "Radio", 4);
        reload();
        HeadsetStandin headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        takePreferences(headset, 4);

        // Turns the extension off through the settings object, not through the screen.
        aha.getAhaEngine().getAhaSettings().enableAea("com.example.radio", false);
        Host.PUMP.run();

        // Only checks that [1, 0] is among the three commands, not their order.
        assertTrue(takePreferences(headset, 3).contains(List.of(1, 0)));
        // With the only extension off, the count byte is 0.
        assertArrayEquals(new byte[] {0}, askAppList(headset).get(0).getData());
    }
}
