/*
 * Supplies the current time and the device's 24-hour display setting.
 */
package com.sonyericsson.j2.content;

import android.content.Context;
import android.text.format.DateFormat;

import com.sonyericsson.j2.TimeProvider;

import java.util.Calendar;

public class TimeProviderImpl implements TimeProvider {
	private Context context;

	public TimeProviderImpl(Context context){
		this.context = context;
	}

	@Override
    public Calendar getCurrentTime() {
        // Calendar.getInstance builds a fresh Calendar in the default time zone and locale on each
        // call.
        return Calendar.getInstance();
    }

    @Override
    public boolean is24HourFormatPrefered() {
        return DateFormat.is24HourFormat(context);
    }
}
