package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.Event;
import com.velnenor.smartconnect.headsetaha.HeadsetImageFactory;
import com.velnenor.smartconnect.headsetaha.NotificationEventsQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.headset.HeadsetStandin;

/**
 * Events that extensions put into the host app: how they reach the headset, which browses them
 * on its notification level, and the settings that decide which do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class EventsTest {

    /**
     * Each package name serves both as the extension's package and, through
     * EventRows.insertSource, as its sources' user id.
     */
    private static final String CHAT = "com.example.chat";
    private static final String NEWS = "com.example.news";

    private final Aha aha = (Aha) RuntimeEnvironment.getApplication();

    /**
     * Connects with the bundled firmware's version, then settles the main looper, delayed tasks
     * included, so that work started by the connection is done before the test adds rows.
     */
    private HeadsetStandin connect() throws Exception {
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));
        EventRows.settle();
        return headset;
    }

    private static byte[] waitForData(HeadsetStandin headset, int id) throws Exception {
        // Waits up to Host.TIMEOUT_MS for the next command with this id, pumping the app with
        // Host.PUMP, and returns its payload.
        return ((HeadsetStandin.AppCommand) headset.waitFor(id, Host.TIMEOUT_MS, Host.PUMP))
                .getData();
    }

    /**
     * Waits for the announcement of new events: the app's EventLevelUpdate, then Notification.
     *
     * @return the Notification's payload: 1 to notify, 0 not to
     */
    private static byte[] waitForAnnouncement(HeadsetStandin headset) throws Exception {
        // The announcement is two commands in this order, so the Notification is waited for only
        // after the level update has come.
        headset.waitFor(Command.COMMAND_EVENT_LEVEL_UPDATE, Host.TIMEOUT_MS, Host.PUMP);
        return waitForData(headset, Command.COMMAND_NOTIFICATION);
    }

    /**
     * @return the EventLevelUpdate the app answers with: total, unread, current index
     */
    private static byte[] enterNotificationLevel(HeadsetStandin headset) throws Exception {
        headset.send(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceNotificationLevel.ordinal());
        return waitForData(headset, Command.COMMAND_EVENT_LEVEL_UPDATE);
    }

    private static String ask(HeadsetStandin headset, int id) throws Exception {
        headset.send(id);
        // Each text request is answered by the command whose id is one higher, for example 101 by
        // 102, and the payload is decoded as UTF-8.
        return new String(waitForData(headset, id + 1), "UTF-8");
    }

    /**
     * Serves the file behind a file URI to the app's content resolver, and counts the streams
     * opened on it that are not closed yet.
     */
    private static void countOpenStreams(String fileUri, AtomicInteger open) {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(Uri.parse(fileUri), () -> {
                    try {
                        open.incrementAndGet();
                        // Each open counts one up, and the stream's first close counts it back
                        // down.
                        return new FileInputStream(Uri.parse(fileUri).getPath()) {
                            private boolean closed;

                            @Override
                            public void close() throws IOException {
                                // The flag makes a second close leave the count alone, so only
                                // streams never closed stay counted.
                                if (!closed) {
                                    closed = true;
                                    open.decrementAndGet();
                                }
                                super.close();
                            }
                        };
                    } catch (IOException e) {
                        // The supplier cannot throw a checked exception, so a missing file is
                        // rethrown unchecked.
                        throw new UncheckedIOException(e);
                    }
                });
    }

    @Test
    public void newEventsReachTheHeadsetWhichBrowsesAndReadsThem() throws Exception {
        EventRows.registerExtension(aha, CHAT, "Chat");
        // Icons with 4 and 12 black columns differ, so each icon answer shows which event's source
        // it came from.
        String workIcon = EventRows.writeIcon(aha, "work", 4);
        String homeIcon = EventRows.writeIcon(aha, "home", 12);
        AtomicInteger openIconStreams = new AtomicInteger();
        countOpenStreams(workIcon, openIconStreams);
        countOpenStreams(homeIcon, openIconStreams);
        long work = EventRows.insertSource(aha, CHAT, "Work chat", workIcon);
        long home = EventRows.insertSource(aha, CHAT, "Home chat", homeIcon);
        // Both sources exist before the headset connects; the events come after, so they arrive as
        // new events.
        HeadsetStandin headset = connect();

        // Days old, so their time texts do not hang on Robolectric's framework clock, which is
        // not the app's.
        long now = System.currentTimeMillis();
        // Lunch is one day old and Train three days old, which gives the texts "Yesterday" and "3
        // days ago".
        long lunch = EventRows.insertEvent(aha, work, "Lunch", "At noon?", "Ann",
                now - DateUtils.DAY_IN_MILLIS);
        long train = EventRows.insertEvent(aha, home, "Train", "Running late", "Bob",
                now - 3 * DateUtils.DAY_IN_MILLIS);
        EventRows.settle();
        assertArrayEquals(new byte[] {1}, waitForAnnouncement(headset));
        // Two events in total, both unread, with the current index at 0.
        assertArrayEquals(new byte[] {2, 2, 0}, enterNotificationLevel(headset));

        // The newest added comes first.
        headset.send(Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, (byte) 0);
        // Index 0 is Train, which was inserted after Lunch.
        assertEquals("Train. Running late", ask(headset, 101));
        assertEquals("Bob", ask(headset, 103));
        assertEquals("3 days ago", ask(headset, 105));
        headset.send(Command.COMMAND_NOTIFICATION_ICON_REQ);
        // Train's source is Home chat, whose icon has 12 black columns.
        assertArrayEquals(EventRows.iconBits(12), waitForData(headset, 98));

        headset.send(Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, (byte) 1);
        assertEquals("Lunch. At noon?", ask(headset, 101));
        assertEquals("Ann", ask(headset, 103));
        assertEquals("Yesterday", ask(headset, 105));
        headset.send(Command.COMMAND_NOTIFICATION_ICON_REQ);
        assertArrayEquals(EventRows.iconBits(4), waitForData(headset, 98));
        // Each icon read closes its stream.
        assertEquals(0, openIconStreams.get());

        // Marks the event at index 1, Lunch, as read. The update becomes 2 in total and 1 unread,
        // with the current index at 1, and only Lunch's row gets readStatus 1.
        headset.send(Command.COMMAND_EVENT_READ, (byte) 1);
        assertArrayEquals(new byte[] {2, 1, 1},
                waitForData(headset, Command.COMMAND_EVENT_LEVEL_UPDATE));
        assertEquals(1, EventRows.readStatus(aha, lunch));
        assertEquals(0, EventRows.readStatus(aha, train));
    }

    @Test
    public void eventsOfExtensionsTurnedOffStayOffTheHeadset() throws Exception {
        EventRows.registerExtension(aha, CHAT, "Chat");
        EventRows.registerExtension(aha, NEWS, "News");
        long chat = EventRows.insertSource(aha, CHAT, "Chat", null);
        long news = EventRows.insertSource(aha, NEWS, "News", null);
        HeadsetStandin headset = connect();

        // The user turns News off in its settings.
        EventRows.setExtensionSetting(aha, NEWS, R.string.enable_aea_pref_key, false);
        EventRows.settle();
        // The event comes from News after it was turned off; sync forces out anything the app
        // would have sent for it.
        EventRows.insertEvent(aha, news, "Storm", "Tonight", null, System.currentTimeMillis());
        EventRows.settle();
        assertFalse(EventRows.sync(headset).contains(Command.COMMAND_NOTIFICATION));

        // The user turns new events off on the home screen: Chat, on by itself, is off too.
        PreferenceManager.getDefaultSharedPreferences(aha).edit()
                .putBoolean(aha.getString(R.string.new_events_enabled_pref_key), false).commit();
        EventRows.settle();
        EventRows.insertEvent(aha, chat, "Hi", "There", null, System.currentTimeMillis());
        EventRows.settle();
        assertFalse(EventRows.sync(headset).contains(Command.COMMAND_NOTIFICATION));

        // Neither event is counted: total 0, unread 0, and a current index of -1 when there is no
        // event.
        assertArrayEquals(new byte[] {0, 0, -1}, enterNotificationLevel(headset));
    }

    @Test
    public void anExtensionLeftOutOfTheNewEventFlowIsNotAnnouncedAndOneNotNotifyingIsQuiet()
            throws Exception {
        EventRows.registerExtension(aha, CHAT, "Chat");
        EventRows.registerExtension(aha, NEWS, "News");
        long chat = EventRows.insertSource(aha, CHAT, "Chat", null);
        long news = EventRows.insertSource(aha, NEWS, "News", null);
        // News stays out of the new event flow and Chat does not notify; both are set before
        // connecting, in the files the extension settings screen uses.
        EventRows.setExtensionSetting(aha, NEWS, R.string.show_in_new_event_flow_key, false);
        EventRows.setExtensionSetting(aha, CHAT, R.string.notify_pref_key, false);
        HeadsetStandin headset = connect();

        EventRows.insertEvent(aha, news, "Storm", "Tonight", null, System.currentTimeMillis());
        EventRows.settle();
        assertFalse(EventRows.sync(headset).contains(Command.COMMAND_NOTIFICATION));

        EventRows.insertEvent(aha, chat, "Hi", "There", null, System.currentTimeMillis());
        EventRows.settle();
        // Chat's event is announced, but its payload 0 tells the headset not to notify.
        assertArrayEquals(new byte[] {0}, waitForAnnouncement(headset));
        // Only Chat's event is on the level; News's event is not counted at all.
        assertArrayEquals(new byte[] {1, 1, 0}, enterNotificationLevel(headset));
        headset.send(Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, (byte) 0);
        assertEquals("Hi. There", ask(headset, 101));

        // The source has no black-and-white icon: the headset gets the bundled placeholder, a
        // black square from (3, 3) to (14, 14).
        byte[] placeholder = new byte[18 * 3];
        for (int y = 3; y <= 14; y++) {
            // Each row takes 3 bytes with the lowest bit first. 0xF8 sets bits 3 to 7, which are
            // columns 3 to 7, and 0x7F sets bits 0 to 6 of the second byte, which are columns 8 to
            // 14.
            placeholder[y * 3] = (byte) 0xF8;
            placeholder[y * 3 + 1] = 0x7F;
        }
        headset.send(Command.COMMAND_NOTIFICATION_ICON_REQ);
        assertArrayEquals(placeholder, waitForData(headset, 98));
    }

    @Test
    public void anEventWhoseSourceIsMissingReachesTheHeadsetWhenTheSourceComes()
            throws Exception {
        EventRows.registerExtension(aha, CHAT, "Chat");
        HeadsetStandin headset = connect();

        // The source the extension adds next gets the first id.
        EventRows.insertEvent(aha, 1, "Hi", "There", null, System.currentTimeMillis());
        EventRows.settle();
        assertFalse(EventRows.sync(headset).contains(Command.COMMAND_NOTIFICATION));

        // The source row gets id 1, the id the orphan event already points at, so the pending
        // event becomes complete.
        assertEquals(1, EventRows.insertSource(aha, CHAT, "Chat", null));
        EventRows.settle();
        assertArrayEquals(new byte[] {1}, waitForAnnouncement(headset));
    }

    @Test
    public void anEventFromLateYesterdayReadsYesterdayJustAfterLocalMidnight() throws Exception {
        // A zone in which it is just past half past midnight: the event an hour ago came late
        // yesterday evening.
        long now = System.currentTimeMillis();
        // Picks an offset that puts local time at 00:30. For example, at 23:00 UTC, (0:30 - 23:00)
        // mod 24h is 1:30, giving GMT+01:30 and a local time of 00:30, so the event an hour
        // earlier is at 23:30 the day before.
        long offset = Math.floorMod(30 * DateUtils.MINUTE_IN_MILLIS - now,
                DateUtils.DAY_IN_MILLIS);
        // Offsets past 12 hours are moved back a day so the zone stays between GMT-12:00 and
        // GMT+12:00; the same local clock time results.
        if (offset > 12 * DateUtils.HOUR_IN_MILLIS) {
            offset -= DateUtils.DAY_IN_MILLIS;
        }
        // Seconds are dropped from the zone id, so local time lands less than a minute after
        // 00:30, which still leaves the event before midnight.
        long minutes = Math.abs(offset) / DateUtils.MINUTE_IN_MILLIS;
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", minutes / 60, minutes % 60)));
        try {
            EventRows.registerExtension(aha, CHAT, "Chat");
            long chat = EventRows.insertSource(aha, CHAT, "Chat", null);
            HeadsetStandin headset = connect();
            EventRows.insertEvent(aha, chat, "Hi", "There", null,
                    now - DateUtils.HOUR_IN_MILLIS);
            EventRows.settle();
            waitForAnnouncement(headset);
            enterNotificationLevel(headset);
            headset.send(Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, (byte) 0);
            assertEquals("Yesterday", ask(headset, 105));
        } finally {
            // Restores the default zone so later tests see the zone they started with.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void closingTheEngineWhileAChangeWaitsLeavesNothingObservingTheEvents()
            throws Exception {
        EventRows.registerExtension(aha, CHAT, "Chat");
        long chat = EventRows.insertSource(aha, CHAT, "Chat", null);
        EventRows.settle();

        // The app waits a second after a change before it reads the tables.
        EventRows.insertSource(aha, CHAT, "Work chat", null);
        // Both table changes start the app's one-second wait before it reads.
        EventRows.insertEvent(aha, chat, "Hi", "There", null, System.currentTimeMillis());
        // idle runs only tasks already due, so the delayed read is still pending when the engine
        // closes.
        shadowOf(Looper.getMainLooper()).idle();
        aha.getAhaEngine().close();
        // Settling now runs the pending read after close. The assertions check that neither the
        // read nor the close leaves an observer on either table.
        EventRows.settle();
        assertEquals(0, shadowOf(aha.getContentResolver())
                .getContentObservers(Notification.Event.URI).size());
        assertEquals(0, shadowOf(aha.getContentResolver())
                .getContentObservers(Notification.Source.URI).size());
    }

    @Test
    public void anEventImageThatCannotBeDecodedComesAsAnEmptyImage() {
        // The image URI names no provider, so the image cannot be read, and the event falls back
        // to a 1x1 image.
        Event event = new Event(1, null, "Hi", "There", 0, 0, "content://no.such.provider/image",
                null, new HeadsetImageFactory(aha), "Ann", null);
        AhaImage image = event.getEventImage();
        assertEquals(1, image.getWidth());
        assertEquals(1, image.getHeight());
    }

    /** An unread or read event that runs onRead the first time its read state is asked. */
    private static Event event(int id, boolean read, final Runnable onRead) {
        // Every other field is fixed; only the id and the read state vary between the events the
        // queue tests use.
        return new Event(id, null, "Hi", "There", 0, read ? 1 : 0, null, null, null, "Ann", null) {
            private boolean asked;

            @Override
            public boolean isRead() {
                // The flag runs the hook only on the first call, so later reads of the same event
                // behave normally.
                if (!asked && onRead != null) {
                    asked = true;
                    onRead.run();
                }
                return super.isRead();
            }
        };
    }

    /**
     * The headset's level update reads the unread count and the current event's index while the
     * app's other threads change the queue; each read sees the queue before or after a change.
     */
    @Test
    public void theQueueIsCountedAndIndexedOnlyBetweenChanges() throws Exception {
        final NotificationEventsQueue queue = new NotificationEventsQueue(
                aha.getAhaEngine().getConnectionController(), aha.getAhaEngine().getAhaSettings());
        final Thread adder = new Thread(() -> queue.enqueueEvent(event(3, false, null)));
        queue.enqueueEvent(event(1, false, null));
        // While the count is reading event 2, the hook starts the adder and waits up to 300 ms for
        // it. The count comes out as 2 only if the adder's enqueue waits until the count is done.
        queue.enqueueEvent(event(2, false, () -> {
            adder.start();
            try {
                adder.join(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }));
        assertEquals(2, queue.getUnreadEventCount());
        adder.join();
        // After the adder has finished, its event 3 is counted as well.
        assertEquals(3, queue.getUnreadEventCount());

        queue.clearQueue();
        final CountDownLatch removing = new CountDownLatch(1);
        Event current = event(6, false, null);
        queue.enqueueEvent(event(4, true, null));
        // The removal thread, on reaching event 5, opens the latch and then holds for 300 ms in
        // the middle of removing.
        queue.enqueueEvent(event(5, true, () -> {
            removing.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }));
        queue.enqueueEvent(current);
        new Thread(queue::removeReadEvents).start();
        removing.await();
        // Once events 4 and 5 are gone, current is at index 0. Read in the middle of the removal
        // it would be at 1 or 2, so the 0 holds only if getEventIndex waits until the removal is
        // over.
        assertEquals(0, queue.getEventIndex(current));
    }
}
