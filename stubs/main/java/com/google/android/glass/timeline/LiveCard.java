/*
 * Stand-in for the Glass SDK's LiveCard, which only the Glass device has and no registry serves.
 * A card on the device's timeline: it keeps what the app gives it (published or not and how, its
 * views, its action) so that a run can show what each card holds.
 */
package com.google.android.glass.timeline;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class LiveCard {

    public enum PublishMode {
        SILENT, REVEAL
    }

    private PublishMode publishMode;
    private boolean published = false;
    private RemoteViews views;
    private PendingIntent action;

    public LiveCard(Context context, String tag) {
    }

    public void publish(PublishMode mode) {
        publishMode = mode;
        published = true;
    }

    public void unpublish() {
        published = false;
    }

    public boolean isPublished() {
        return published;
    }

    /**
     * The device brings the card to the front of its timeline; here no timeline is shown.
     */
    public void navigate() {
    }

    /**
     * The device takes the views across to its timeline as they are now, so a copy is kept.
     */
    public void setViews(RemoteViews views) {
        this.views = new RemoteViews(views);
    }

    public void setAction(PendingIntent action) {
        this.action = action;
    }

    public PublishMode getPublishMode() {
        return publishMode;
    }

    public RemoteViews getViews() {
        return views;
    }

    public PendingIntent getAction() {
        return action;
    }
}
