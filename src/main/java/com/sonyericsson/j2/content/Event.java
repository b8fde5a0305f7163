package com.sonyericsson.j2.content;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * Class representing an Event, containing a title, a message, an image and a
 * profile image.
 */
public class Event {
    private Source source;
    private AhaImageFactory imageFactory;
    private int lwmId;
    private boolean isRead;
    private String title;
    private String message;
    private String contactsReference;
    private String displayName;
    private long mPublishedTime;
    private String eventImageUri;
    private String profileImageUri;
    private AhaTextImage eventTextImage;

    public Event(final int lwmId, final Source source, final String title, final String message,
            final long publishedTime, final int isReadStatus, final String eventImageUri,
            final String profileImageUri, final AhaImageFactory imageFactory,
            final String displayName, final String contactsReference) {
        this.imageFactory = imageFactory;
        this.lwmId = lwmId;
        this.source = source;
        // Only the value 1 marks the event read; every other value leaves it unread.
        if (isReadStatus == 1) {
            setRead(true);
        }
        this.title = title;
        this.message = message;
        this.mPublishedTime = publishedTime;
        this.eventImageUri = eventImageUri;
        this.profileImageUri = profileImageUri;
        this.displayName = displayName;
        this.contactsReference = contactsReference;
    }

    /**
     * Returns the LiveWare manager Id.
     *
     * @return LWM id
     */
    public int getLwmId() {
        return lwmId;
    }

    /**
     * Returns the event title.
     *
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the date of the event, formatted as a string.
     * The date is abbreviated.
     *
     * @return The date.
     */
    public String getFormattedPublishedTime() {
        return getFormattedPublishedTime(true);
    }

    /**
     * Returns the date of the event, formatted as a string.
     *
     * @param abbreviate true if the method should abbreviate the date. See
     *                   getFormattedPublishedTime() .
     * @return The date.
     */
    public String getFormattedPublishedTime(final boolean abbreviate) {
        long now = System.currentTimeMillis();
        long date = mPublishedTime;
        // An event from another day keeps the current time of day but moves by whole calendar
        // days, so the text reads in days, not hours; e.g. yesterday at 08:00 seen at 15:00
        // becomes now minus one day.
        if (!DateUtils.isToday(date)) {
            // if date isn't today, move it to now plus the whole day offset; the days are counted
            // in local time, as isToday counts them
            TimeZone zone = TimeZone.getDefault();
            int julianDateNow = Time.getJulianDay(now, zone.getOffset(now) / 1000);
            int julianDate = Time.getJulianDay(date, zone.getOffset(date) / 1000);
            date = now + (julianDate - julianDateNow) * DateUtils.DAY_IN_MILLIS;
        }
        // Times within an hour into the future are shifted by a minute so the relative text rounds
        // up instead of showing zero minutes.
        if (date > now && (date - now) < DateUtils.HOUR_IN_MILLIS) {
            // future times within the hour are moved one minute ahead
            date += DateUtils.MINUTE_IN_MILLIS;
        }
        String result;
        if (abbreviate) {
            result = DateUtils.getRelativeTimeSpanString(date, now,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
                    .toString();
        } else {
            result = DateUtils.getRelativeTimeSpanString(date, now,
                    DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return result;
    }

    /**
     * Returns the date of the event, not formatted as string, in long format.
     *
     * @return the date.
     */
    public long getPublishedTime() {
        return mPublishedTime;
    }

    /**
     * Returns true if the event occurred less than 1 minute ago.
     *
     * @return Indicating if the event occurred now.
     */
    public boolean isPublishedNow() {
        // A future publish time also counts as now, since the difference is negative.
        return (System.currentTimeMillis() - mPublishedTime) < DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Returns the text message of the event.
     *
     * @return The message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Indicate whether the event has been read or not.
     *
     * @param isRead True if the even has been read.
     */
    public void setRead(final boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * True if the event has been marked as read by the user.
     *
     * @return True if the event has been marked as read by the user.
     */
    public boolean isRead() {
        return isRead;
    }

    /**
     * Returns the image associated with the event.
     *
     * @return The image.
     */
    public AhaImage getEventImage() {
        return imageFactory.createEventImage(eventImageUri);
    }

    /**
     * Returns the profile channel image image associated with the event.
     *
     * @return The profile channel image.
     */
    public AhaImage getProfileImage() {
        return imageFactory.createProfileImage(this);
    }

    /**
     * Returns the event profile channel image URI.
     *
     * @return Returns the event profile channel image URI.
     */
    public String getProfileImageUri() {
        return profileImageUri;
    }

    /**
     * Returns the display name of participant.
     *
     * @return Returns the display name of participant.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the contact reference of participant.
     *
     * @return Returns the contact reference of participant.
     */
    public String getContactsReference() {
        return contactsReference;
    }

    /**
     * Gets the AhaTextImage for the event.
     *
     * @return the AhaTextImage.
     */
    private AhaTextImage getEventTextImage() {
        // Built once and cached; a later change to title or message would not be seen.
        if (eventTextImage == null) {
            eventTextImage = imageFactory.createEventTextImage(this);
        }

        return eventTextImage;
    }

    public int getTextBlockCount() {
        return getEventTextImage().getBlockCount();
    }

    public int getTextHeight() {
        return getEventTextImage().getTextHeight();
    }

    public byte[] getTextBlock(final int blockIndex) {
        return getEventTextImage().getBlock(blockIndex);
    }

    /**
     * @return the source of the event
     */
    public Source getSource() {
        return source;
    }

    /**
     * @return true if this event contains no data
     */
    public boolean isEmpty() {

        boolean result = false;

        // Empty only when the time is zero and every text field is null; the image URI and
        // contacts reference are not checked.
        if (mPublishedTime == 0 && displayName == null && profileImageUri == null
                && message == null && title == null) {
            result = true;
        }

        return result;

    }

    /**
     * Compares this event to the supplied event.
     *
     * @param event
     *            The event to compare to.
     *
     * @return the value 0 if this event is equal to the argument event; a value
     *         less than 0 if this event is newer than the specified event; and
     *         a value greater than 0 if the argument event is newer than this
     *         event.
     */
    public int compare(final Event event) {

        // Reversed on purpose so newer events sort first; e.g. this at 200 and the argument at 100
        // gives -1.
        return Long.valueOf(event.mPublishedTime).compareTo(
                mPublishedTime);
    }

    public int getTextBlockTextHeight(final int blockIndex) {
        return getEventTextImage().getBlockTextHeight(blockIndex);
    }

    /**
     * Return the unique event image URI.
     *
     * @return the event image uri.
     */
    public String getEventImageUri() {
        return eventImageUri;
    }

    /**
     * Equality is by LWM id only; hashCode is not overridden, so hashed collections won't see
     * equal events as the same.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        try {
            // Any non-Event argument is caught as ClassCastException and treated as unequal.
            Event otherEvent = (Event)object;
            return lwmId == otherEvent.lwmId;
        } catch (ClassCastException exception) {
            return false;
        }
    }

}
