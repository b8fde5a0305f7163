/*
 * Callback told which Aea has a new widget image.
 */
package com.sonyericsson.j2.content;

public interface WidgetImageUpdateObserver {
	public void widgetImageUpdated(Aea aea);
}
