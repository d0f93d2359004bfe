package com.xl.basic.report.analytics;

public class HubbleEventBuilder {
    /** An event of the given id whose first attribute names what happened. */
    public static StatEvent build(String eventId, String attribute1) {
        StatEvent event = new StatEvent(eventId);
        event.addString("attribute1", attribute1);
        return event;
    }
}
