package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.TimeProvider;

import java.util.Calendar;

/**
 * Time notification message class.
 *
 * This command is used to update the time of an accessory.
 *
 */
public class TimeNotification extends Command {
    /**
     * Local time notification.
     *
     * @param provider time provider
     */
    public TimeNotification(TimeProvider provider) {

        // The nine bytes are: year (high byte first), day, month, weekday, 24-hour flag, hour,
        // minute, second.
        super(COMMAND_TIME_NOTIFICATION, 9);

        int pos = 0;

        // Uses the default time zone and locale. The provider only decides the 24-hour flag.
        final Calendar cal = Calendar.getInstance();

        data[pos++] = (byte) ((cal.get(Calendar.YEAR) >>> 8) & 0xFF);
        data[pos++] = (byte) (cal.get(Calendar.YEAR) & 0xFF);

        data[pos++] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, so January is sent as 0.
        data[pos++] = (byte) cal.get(Calendar.MONTH);

        // Monday = 1 ... Sunday = 7
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Monday as 2. Subtracting one makes Monday 1, and Sunday
        // is set to 7.
        if (day == Calendar.SUNDAY) {
            day = 7;
        } else {
            day--;
        }
        data[pos++] = (byte) day;

        if (provider.is24HourFormatPrefered()) {
            data[pos++] = 1;
        } else {
            data[pos++] = 0;
        }

        data[pos++] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        data[pos++] = (byte) cal.get(Calendar.MINUTE);
        data[pos] = (byte) cal.get(Calendar.SECOND);
    }
}
