/*
 * Holds the fields that geo and beacon events have in common, read through getters. parseDate
 * reads UTC timestamp strings for subclasses.
 */
package com.ixredex.suzuki_app.fencing.awareness;

import com.ixredex.suzuki_app.push.PushContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class AwarenessEvent {

    /**
     * The pattern has no zone field, so the static block fixes UTC. A string at midnight therefore
     * means midnight UTC.
     */
    protected static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected int eventId;
    protected boolean transitionOnEntry;
    protected PushContent eventPushContent;
    /**
     * The start and end are epoch milliseconds. The manager passes them to Date.setTime and
     * TimeFence.inInterval.
     */
    protected long eventStartDate;
    protected long eventEndDate;

    /**
     * Returns null when parsing fails, for example on a malformed string; the exception is only
     * printed. Callers must handle null.
     */
    protected Date parseDate(String dateString){
        Date date = null;
        try {
            date = DATE_FORMAT.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isTransitionOnEntry() {
        return transitionOnEntry;
    }

    public PushContent getEventPushContent() {
        return eventPushContent;
    }

    public long getEventStartDate() {
        return eventStartDate;
    }

    public long getEventEndDate() {
        return eventEndDate;
    }
}
