/*
 * Holds one notification source row as read from the provider: id, package, display name, three
 * icon URIs, up to three action labels and the text-to-speech opening text. Action slots are
 * numbered 0 to 2. getActionText returns a slot's label and getAction its column key, and
 * sendActionIntent broadcasts that key to the source's own package.
 */
package com.sonyericsson.j2.content;

import android.content.Intent;

import com.sonyericsson.j2.AhaIntentSender;

public class Source {

    private final String packageName;
    private final String name;
    private final int sourceId;
    private final String iconUri1;
    private final String iconUri2;
    private final String iconBlackWhiteUri;
    private final String action1;
    private final String action2;
    private final String action3;
    private int actionsCount = 0;
    private final String mTtsStartingText;

    public Source(int sourceId, String packageName, String name, String iconUri1, String iconUri2,
            String iconBlackWhiteUri, String action1, String action2, String action3,
            String ttsStartingText) {
        this.sourceId = sourceId;
        this.iconUri1 = iconUri1;
        this.iconUri2 = iconUri2;
        this.iconBlackWhiteUri = iconBlackWhiteUri;
        this.packageName = packageName;
        this.name = name;
        this.action1 = action1;
        // actionsCount counts non-null labels, not leading ones: with only action2 set it is 1,
        // yet getActionText(0) returns null because the label sits at slot 1.
        if (action1 != null) {
            actionsCount++;
        }
        this.action2 = action2;
        if (action2 != null) {
            actionsCount++;
        }
        this.action3 = action3;
        if (action3 != null) {
            actionsCount++;
        }
        this.mTtsStartingText = ttsStartingText;
    }

    public String getIcon1() {
        return iconUri1;
    }

    public String getIcon2() {
        return iconUri2;
    }

    public String getIconBlackWhite() {
        return iconBlackWhiteUri;
    }

    /**
     * Equality is by identity only, so two Source objects built from the same row are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getActionsCount() {
        return actionsCount;
    }

    public String getActionText(int number) {
        String action = null;
        switch (number) {
            case 0:
                action = this.action1;
                break;
            case 1:
                action = this.action2;
                break;
            case 2:
                action = this.action3;
                break;
        }

        return action;
    }

    /**
     * Returns the column key for slot 0, 1 or 2 whether or not that slot has a label; any other
     * number gives null.
     */
    public String getAction(int number) {
        String action = null;
        switch (number) {
            case 0:
                action = "action_1";
                break;
            case 1:
                action = "action_2";
                break;
            case 2:
                action = "action_3";
                break;
        }

        return action;
    }

    public void sendActionIntent(AhaIntentSender ahaIntentSender, int eventId, int actionNumber,
            String extensionKey) {
        Intent actionIntent = new Intent("com.sonyericsson.extras.liveware.aef.notification.VIEW_EVENT_DETAIL");
        // setPackage limits the broadcast to the source's package. The action extra carries the
        // key from getAction, not the label, and is null for a slot outside 0 to 2.
        actionIntent.setPackage(packageName);
        actionIntent.putExtra("event_id", eventId);
        actionIntent.putExtra("source_id", sourceId);
        actionIntent.putExtra("action", getAction(actionNumber));
        actionIntent.putExtra("extension_key", extensionKey);
        ahaIntentSender.sendBroadcast(actionIntent);
    }

    public String getTtsStartingText() {
        return mTtsStartingText;
    }

    @Override
    public String toString() {
        return getName();
    }
}
