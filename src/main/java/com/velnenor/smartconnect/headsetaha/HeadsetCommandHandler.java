/*
 * Dispatches commands from the headset accessory by message code and answers with response
 * commands through the inherited sender; codes it does not handle go to the base CommandHandler,
 * and level notifications go there too after local handling. On entering the notification level it
 * rebuilds the browse queue of unread events and sends a level update. The accessory then picks
 * events by index into that queue and makes one the current event in the shared
 * HeadsetAccessoryState, then asks for its icon, text, display name and time. Speech is started
 * and stopped around these requests, and the header-only choice is remembered for later restarts.
 * Exceptions raised while handling a message are logged and swallowed.
 */
package com.velnenor.smartconnect.headsetaha;

import android.os.Message;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.CommandHandler;
import com.sonyericsson.j2.ServiceTerminator;
import com.sonyericsson.j2.commands.Ack;
import com.sonyericsson.j2.commands.AppIconRequest;
import com.sonyericsson.j2.commands.AppIconResponse;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.ContactInfoNameRequest;
import com.sonyericsson.j2.commands.ContactInfoNameResponse;
import com.sonyericsson.j2.commands.EmptyAppIconResponse;
import com.sonyericsson.j2.commands.EmptyEventIconResponse;
import com.sonyericsson.j2.commands.EmptyNotificationIconResponse;
import com.sonyericsson.j2.commands.EventIconRequest;
import com.sonyericsson.j2.commands.EventIconResponse;
import com.sonyericsson.j2.commands.EventIsUnreadRequest;
import com.sonyericsson.j2.commands.EventIsUnreadResponse;
import com.sonyericsson.j2.commands.LevelNotification;
import com.sonyericsson.j2.commands.MediaInfoArtistName;
import com.sonyericsson.j2.commands.MediaInfoSongTitle;
import com.sonyericsson.j2.commands.NotificationCurrentEventIndex;
import com.sonyericsson.j2.commands.NotificationIconResponse;
import com.sonyericsson.j2.commands.NotificationLatestEventDisplayNameResponse;
import com.sonyericsson.j2.commands.NotificationLatestEventTextResponse;
import com.sonyericsson.j2.commands.NotificationLatestEventTimeResponse;
import com.sonyericsson.j2.commands.OpenAppKeyEvent;
import com.sonyericsson.j2.commands.TtsChangeEvent;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlAea;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.Source;
import com.sonyericsson.j2.fota.FotaController;
import com.velnenor.smartconnect.headsetaha.tracinfo.ContactInfoProvider;
import com.velnenor.smartconnect.headsetaha.tracinfo.MediaInfoProvider;
import com.velnenor.smartconnect.headsetaha.tracinfo.PlaybackInfo;
import com.velnenor.smartconnect.headsetaha.tts.TtsController;

import java.util.ArrayList;

/**
 * Handles the commands received from the headset accessory.
 */
public class HeadsetCommandHandler extends CommandHandler {

    /**
     * isProtocolVersionCompatible compares against this floor, so version 1 is rejected and
     * versions 2 and above are accepted.
     */
    private static final int LOWEST_COMPATIBLE_LANCE_PROTOCOL_VERSION = 2;

    private final ContactInfoProvider mContactInfoProvider;
    private final MediaInfoProvider mMediaInfoProvider;
    /**
     * Built in the constructor over the same queue, sender and accessory state rather than
     * injected. It sends an event-level update after the queue is refilled and after an event is
     * marked read.
     */
    private final LevelUpdateSender mEventLevelUpdateSender;
    /**
     * The accessory's event indices in is-unread and current-event-index requests are looked up in
     * this queue, which is cleared and refilled each time the notification level is entered.
     */
    private final NotificationEventsQueue mNotificationEventsQueue;
    private final TtsController mTtsController;
    private final ServiceTerminator mTerminationRunner;
    private final ControlLevelAeaStack mControlAeaStack;
    /**
     * The same object is handed to the base class as accessoryState; it is also held with its
     * headset type here so that the current event and the notification-level check can be reached.
     */
    private final HeadsetAccessoryState mAccessoryState;
    /**
     * Holds the header-only flag from the last startTts(boolean) call, so startTts() resumes in
     * that mode when TTS is switched on or A2DP is activated. It starts out false, so the whole
     * event is spoken until a text or index request sets it.
     */
    private boolean mCurrentEventReadOnlyEventHeader;
    
    /**
     * Constructor.
     * @param ahaCommandSender The AhaCommandSender.
     * @param aeaProvider The AeaProvider.
     * @param ahaImageFactory The AhaImageFactory.
     * @param accessoryState The AccessoryState.
     * @param ahaSettings The AhaSettings.
     * @param ahaIntentSender The AhaIntentSender.
     * @param contactinfoProvider The ContactInfoProvider.
     * @param mediaInfoProvider The MediaInfoProvider.
     * @param eventProvider The EventProvider.
     * @param fotaController The FotaController.
     * @param ttsController The TtsController.
     * @param controlAeaStack The AEA stack.
     * @param eventsQueue The NotificationEventsQueue.
     * @param terminationRunner The ServiceTerminator.
     */
    public HeadsetCommandHandler(AhaCommandSender ahaCommandSender, AeaProvider aeaProvider,
            AhaImageFactory ahaImageFactory, HeadsetAccessoryState accessoryState,
            AhaSettings ahaSettings, AhaIntentSender ahaIntentSender,
            ContactInfoProvider contactinfoProvider,
            MediaInfoProvider mediaInfoProvider, EventProvider eventProvider,
            FotaController fotaController, TtsController ttsController,
            ControlLevelAeaStack controlAeaStack, NotificationEventsQueue eventsQueue,
            ServiceTerminator terminationRunner) {
        // The base class keeps the shared collaborators; ahaCommandSender, aeaProvider,
        // ahaImageFactory, accessoryState, ahaSettings and mEventProvider used below are inherited
        // from it, not declared here.
        super(ahaCommandSender, aeaProvider, ahaImageFactory, accessoryState, ahaSettings,
                ahaIntentSender, eventProvider, fotaController, controlAeaStack);
        mContactInfoProvider = contactinfoProvider;
        mMediaInfoProvider = mediaInfoProvider;
        mTtsController = ttsController;
        mControlAeaStack = controlAeaStack;
        mNotificationEventsQueue = eventsQueue;
        mEventLevelUpdateSender = new LevelUpdateSender(eventsQueue, ahaCommandSender,
                accessoryState);
        mAccessoryState = accessoryState;
        mTerminationRunner = terminationRunner;
    }

    @Override
    public void handleMessage(Message msg) {
        // A single catch around the whole dispatch means a failing branch never stops the handler.
        // A request that throws gets no reply unless its branch catches the exception itself.
        try {
            if (msg.what == Command.COMMAND_LEVEL_NOTIFICATION) {
                // Handled here first, then passed on to the base class.
                LevelNotification uiLevelNotification = (LevelNotification) msg.obj;
                // The queue is filled before the level update is sent, so the update goes out
                // after the queue holds the current unread events.
                if (uiLevelNotification.getUiLevel() == AccessoryState.MenuLevel.LanceNotificationLevel) {
                    fillUnreadEventsQueue();
                    mEventLevelUpdateSender.sendEventLevelUpdate(ahaCommandSender);
                } else if (uiLevelNotification.getUiLevel() == AccessoryState.MenuLevel.LanceStreamingMediaLevel) {
                    PlaybackInfo info = mMediaInfoProvider.getCurrentPlaybackInfo();
                    // With no playback info nothing is sent for the media level, but the
                    // notification is still passed to the base class below.
                    if (info != null) {
                        ahaCommandSender.sendCommand(new MediaInfoSongTitle(info.mTrack));
                        ahaCommandSender.sendCommand(new MediaInfoArtistName(info.mArtist));
                    }
                }
                // Every level notification reaches the base class after the headset-specific work,
                // whichever level it names.
                super.handleMessage(msg);
            } else if (msg.what == Command.COMMAND_KILL_AHA) {
                mTerminationRunner.terminateService();

            } else if (msg.what == Command.COMMAND_CALLLOG_SELECT) {
                // The Ack goes out before the call log AEA is looked up and started, so it is sent
                // even if starting fails.
                ahaCommandSender.sendCommand(new Ack());
                // Start the call log
                Aea callLogAea = aeaProvider.getAea(CallLogAeaAdaptor.getCallLogPackageName());
                mControlAeaStack.startAea(callLogAea);

            } else if (msg.what == Command.COMMAND_APP_ICON_REQ) {
                AppIconRequest air = (AppIconRequest) msg.obj;
                try {
                    // Walks the app list entry at the requested index, then its black-and-white
                    // icon, then that icon's image data with argument 1. A null anywhere in the
                    // chain is caught below and answered with an empty icon. Other runtime
                    // exceptions reach the outer catch and no response is sent.
                    ahaCommandSender.sendCommand(new AppIconResponse(
                            aeaProvider.getAppList()
                            .get(air.getAppIndex())
                            .getAppIconBwImage()
                            .getImageData(1)));
                } catch (NullPointerException e) {
                    AhaLog.d("Faulty appLevelImageUri for extension.");
                    ahaCommandSender.sendCommand(new EmptyAppIconResponse());
                }
            } else if (msg.what == Command.COMMAND_OPEN_APP_KEYEVENT) {
                // The key event is acknowledged first, whatever level the accessory is on and
                // whether or not anything handles the key.
                ahaCommandSender.sendCommand(new Ack());
                OpenAppKeyEvent cmd = (OpenAppKeyEvent) msg.obj;
                // On the control level the key goes to the controlling AEA on top of the stack, if
                // there is one. Elsewhere only a long press of the call button acts: it records
                // the move from the local level and then starts the call log AEA. Every other key
                // is dropped after the Ack.
                if (accessoryState.isOnControlLevel()) {
                    ControlAea controllingAea = mControlAeaStack.getControllingAea();
                    if (controllingAea != null) {
                        controllingAea.pressKey(cmd);
                    }
                } else {
                    if (cmd.getButtonId() == OpenAppKeyEvent.OPEN_APP_KEY_EVENT_BUTTON_CALL
                            && cmd.getEventType() == OpenAppKeyEvent.OPEN_APP_KEY_EVENT_LONG_PRESS) {
                        accessoryState.comingFromLanceLocalLevel();
                        Aea callLogAea =
                                aeaProvider.getAea(CallLogAeaAdaptor.getCallLogPackageName());
                        mControlAeaStack.startAea(callLogAea);
                    }
                }
            } else if (msg.what == Command.COMMAND_EVENT_ICON_REQ) {
                EventIconRequest eir = (EventIconRequest) msg.obj;
                try {
                    // The event index is resolved against the focused AEA, not the notification
                    // queue. A null AEA, event or source throws inside this try and is answered
                    // with an empty icon, as is a null icon from the factory.
                    AhaImage bwIcon = ahaImageFactory.createEventIcon(
                            accessoryState.getFocusedAea()
                            .getEvent(eir.getEventIndex())
                            .getSource().getIconBlackWhite());
                    if (bwIcon != null) {
                        ahaCommandSender.sendCommand(new EventIconResponse(
                                bwIcon.getImageData(0)));
                    } else {
                        AhaLog.d("Faulty iconBlackWhiteUri for source.");
                        ahaCommandSender.sendCommand(new EmptyEventIconResponse());
                    }
                } catch (RuntimeException e) {
                    // Answer with an empty icon when the event icon can't be fetched.
                    ahaCommandSender.sendCommand(new EmptyEventIconResponse());
                }
            } else if (msg.what == Command.COMMAND_EVENT_READ) {
                // The current event is marked read before any speech is stopped; marking failures
                // are logged inside markCurrentEventAsRead and do not block stopTts.
                markCurrentEventAsRead();
                stopTts();

            } else if (msg.what == Command.COMMAND_EVENT_TTS) {
                TtsChangeEvent cmd = (TtsChangeEvent) msg.obj;
                // Toggles the stored setting. If TTS was on it becomes off and any speech stops.
                // If it was off it becomes on and speech restarts in the remembered header-only
                // mode.
                if (cmd.getChangeType() == TtsChangeEvent.EVENT_TTS_PREF_CHANGED) {
                    // Invert TTS enabled mode, update preferences and inform controller
                    boolean enabled = !ahaSettings.isTtsEnabled();
                    ahaSettings.enableTts(enabled);
                    if (enabled) {
                        startTts();
                    } else if (mTtsController.isSpeaking()) {
                        mTtsController.stopSpeaking();
                    }
                } else if (cmd.getChangeType() == TtsChangeEvent.EVENT_TTS_A2DP_SRC_ACTIVATED) {
                    // The A2DP flag is set before any start. Speech starts only while on the
                    // notification level and only if nothing is already playing, so an ongoing
                    // utterance is not cut off.
                    mTtsController.setIsA2dpSource(true);
                    if (mAccessoryState.isOnLanceNotificationLevel() && !mTtsController.isSpeaking()) {
                        startTts();
                    }
                } else if (cmd.getChangeType() == TtsChangeEvent.EVENT_TTS_A2DP_SRC_DEACTIVATED) {
                    // Speech is stopped while the controller still regards A2DP as the source, and
                    // the flag is cleared afterwards.
                    if (mTtsController.isSpeaking()) {
                        mTtsController.stopSpeaking();
                    }
                    mTtsController.setIsA2dpSource(false);
                }
            } else if (msg.what == Command.COMMAND_EVENT_IS_UNREAD_REQ) {
                EventIsUnreadRequest cmd = (EventIsUnreadRequest) msg.obj;
                // The index refers to the notification queue, and the response carries the event's
                // isRead() value.
                Event event = mNotificationEventsQueue.getEvent(cmd.getEventIndex());
                ahaCommandSender.sendCommand(new EventIsUnreadResponse(event.isRead()));

            } else if (msg.what == Command.COMMAND_NOTIFICATION_ICON_REQ) {
                respondWithNotificationResponse();
            } else if (msg.what == Command.COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ) {
                // The text response is sent first, then speech restarts for the full event because
                // the header-only flag is set to false.
                respondWithTextResponse();
                startTts(false);
            } else if (msg.what == Command.COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ) {
                respondWithDisplayNameResponse();
            } else if (msg.what == Command.COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ) {
                respondWithEventTimeResponse();

            } else if (msg.what == Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX) {
                // Ongoing speech stops before the switch. A valid index makes that queue entry the
                // current event and speaks only its header. For example, index 0 on a filled queue
                // selects the first sorted event.
                if (mTtsController.isSpeaking()) {
                    mTtsController.stopSpeaking();
                }
                NotificationCurrentEventIndex cmd = (NotificationCurrentEventIndex) msg.obj;
                Event nextEvent = mNotificationEventsQueue.getEvent(cmd.getEventIndex());
                if (nextEvent != null) {
                    mAccessoryState.setCurrentEvent(nextEvent);
                    startTts(true);
                } else {
                    // A null lookup leaves the current event unchanged and logs the index together
                    // with the queue size to explain the miss.
                    AhaLog.d("Can't fetch next event with index %d since it is null."
                            + " NotificationEventsQueue size is %d.",
                            cmd.getEventIndex(), mNotificationEventsQueue.size());
                }
            } else if (msg.what == Command.COMMAND_NOTIFICATION_CLEAR_EVENTS) {
                // Clearing events only silences speech here; the queue and the current event are
                // left as they are.
                if (mTtsController.isSpeaking()) {
                    mTtsController.stopSpeaking();
                }

            } else if (msg.what == Command.COMMAND_CONTACT_INFO_NAME_REQ) {
                ContactInfoNameRequest cmd = (ContactInfoNameRequest) msg.obj;
                // The contact name is looked up from the phone number in the request and returned
                // as the response.
                ahaCommandSender.sendCommand(new ContactInfoNameResponse(
                        mContactInfoProvider.getContactName(cmd.getPhoneNumber())));
            } else {
                // pass it on to super
                super.handleMessage(msg);
            }
        } catch (Exception ex) {
            // The failure is logged with the command object; nothing is sent back to the accessory
            // for that message.
            AhaLog.d(ex, "Failed handling command: %s.", msg.obj);
        }
    }

    /**
     * stopSpeaking is called only while speaking, matching the guards used inline in
     * handleMessage.
     */
    private void stopTts() {
        if (mTtsController.isSpeaking()) {
            mTtsController.stopSpeaking();
        }
    }

    /**
     * No response is sent when there is no current event, so the accessory gets no reply for that
     * request.
     */
    private void respondWithDisplayNameResponse() {
        Event event = mAccessoryState.getCurrentEvent();
        if (event != null) {
            ahaCommandSender.sendCommand(new NotificationLatestEventDisplayNameResponse(
                    event.getDisplayName()));
        }
    }

    /**
     * No response is sent without a current event; the time comes from the event already formatted
     * as a string.
     */
    private void respondWithEventTimeResponse() {
        Event event = mAccessoryState.getCurrentEvent();
        if (event != null) {
            ahaCommandSender.sendCommand(new NotificationLatestEventTimeResponse(
                    event.getFormattedPublishedTime()));
        }
    }


    /**
     * Joins title and message and flattens line breaks. With title "Meeting" and message "Room
     * 4\nat 10", this gives "Meeting. Room 4 at 10". A title ending in "." such as "Done." gets
     * only a space. An empty or null title is skipped, and a null message leaves just the title
     * with its trailing separator.
     */
    private void respondWithTextResponse() {
        Event event = mAccessoryState.getCurrentEvent();
        if (event != null) {
            String text = "";
            String title = event.getTitle();
            String message = event.getMessage();
            if (title != null && title.length() > 0) {
                text += title;
                // Avoids a doubled period when the title already ends with one.
                if (title.charAt(title.length() - 1) == '.') {
                    text += " ";
                } else {
                    text += ". ";
                }
            }
            if (message != null) {
                text += message;
            }
            // This regex replaces line breaks with a space
            text = text.replaceAll("(\\r?\\n){1,2}", " ");
            ahaCommandSender.sendCommand(new NotificationLatestEventTextResponse(text));
        }
    }

    /**
     * Always sends exactly one response. It sends the status-bar icon of the current event's
     * source, or an empty icon when there is no event, no source, or a null in the factory chain.
     */
    private void respondWithNotificationResponse() {
        NotificationIconResponse response = null;
        Event event = mAccessoryState.getCurrentEvent();
        if (event != null) {
            Source latestUnreadSource = event.getSource();
            if (latestUnreadSource != null) {
                try {
                    response = new NotificationIconResponse(
                            ahaImageFactory
                            .createNotificationStatusbarIcon(latestUnreadSource)
                            .getImageData(1));
                } catch (NullPointerException e) {
                    AhaLog.d("Faulty iconBlackWhiteUri for source.");
                }
            }
        }
        if (response == null) {
            response = new EmptyNotificationIconResponse();
        }
        ahaCommandSender.sendCommand(response);
    }

    /**
     * Reuses the last header-only mode instead of choosing one.
     */
    private void startTts() {
        startTts(mCurrentEventReadOnlyEventHeader);
    }

    /**
     * The flag is stored before any checks, so it is kept even when speech is skipped because
     * there is no event or TTS is disabled. stopSpeaking is called without checking isSpeaking,
     * and only when an event exists.
     */
    private void startTts(boolean onlyEventHeader) {
        mCurrentEventReadOnlyEventHeader = onlyEventHeader;
        Event event = mAccessoryState.getCurrentEvent();
        if (event != null) {
            mTtsController.stopSpeaking();
            if (ahaSettings.isTtsEnabled()) {
                mTtsController.speak(event, mCurrentEventReadOnlyEventHeader);
            } else {
                AhaLog.d("Skipped TTS since it is disabled in the preferences.");
            }
        } else {
            AhaLog.d("Skipped TTS, latest unread event is null.");
        }
    }

    /**
     * The level update is sent only after a successful mark. A runtime failure is logged and
     * skipped, and with no current event nothing happens.
     */
    private void markCurrentEventAsRead() {
        Event event = mAccessoryState.getCurrentEvent();

        if (event != null) {
            try {
                mEventProvider.markEventAsRead(event);
                AhaLog.d("Marked event from %s as read.", event.getDisplayName());
                mEventLevelUpdateSender.sendEventLevelUpdate(ahaCommandSender);
            } catch (RuntimeException ex) {
                AhaLog.d(ex, "Skipped marking event as read.");
            }
        }
    }

    /**
     * Populate the queue to browse events with the latest unread events.
     */
    private void fillUnreadEventsQueue() {
        // The queue is emptied first, so if the provider throws, the queue stays empty instead of
        // holding stale events. At most 100 unread events are requested, bounded by the first
        // event id recorded since the connection. Events without a source are left out, and the
        // queue is sorted only when something was returned.
        mNotificationEventsQueue.removeAll();
        // Get 100 latest unread events
        ArrayList<Event> unreadEvents = mEventProvider.getLatestAddedUnreadEvents(100,
                mNotificationEventsQueue.getFirstEventIdSinceConnection());
        AhaLog.d("LanceCommandHandler: Found %d unread events.", unreadEvents.size());
        if (unreadEvents.size() > 0) {
            for (Event event : unreadEvents) {
                Source source = event.getSource();
                if (source != null) {
                    mNotificationEventsQueue.enqueueEvent(event);
                }
            }
            mNotificationEventsQueue.sortQueue();
            AhaLog.d("Size of mNotificationEventsQueue: %d.", mNotificationEventsQueue.size());
        }
    }

    @Override
    protected boolean isProtocolVersionCompatible(int protocolVersion) {
        // Returns true for any version at or above the floor; for example 1 gives false and 2 or 3
        // give true.
        return protocolVersion >= LOWEST_COMPATIBLE_LANCE_PROTOCOL_VERSION;
    }
}
