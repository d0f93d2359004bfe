/*
 * Holds an event id and a string map of parameters; add stores each value's String.valueOf, so
 * null becomes "null", while addString stores the string itself, null included.
 */
package com.xl.basic.report.analytics;

import java.util.HashMap;

/** One analytics event: its id and its parameters as text. */
public class StatEvent {
    public String mEventId;
    public HashMap<String, String> mExtraData = new HashMap<>();

    public StatEvent(String eventId) {
        mEventId = eventId;
    }

    public void add(String key, Object value) {
        mExtraData.put(key, String.valueOf(value));
    }

    public void addString(String key, String value) {
        mExtraData.put(key, value);
    }

    @Override
    public String toString() {
        return "StatEvent{" + mEventId + ", " + mExtraData + '}';
    }
}
