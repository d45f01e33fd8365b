/*
 * Keeps one session's counters in a map keyed by full counter name, under a random UUID id and a
 * foreground flag, serving CounterRepository's store and lookup hooks.
 */
package com.telriro.blytics.model;

import com.telriro.blytics.CounterRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Session extends CounterRepository {

    private final String sessionId;
    private final boolean isForegroundSession;
    /**
     * A counter is found only if its getFullName equals Counter.fullName of the same event name
     * and name; storing the same full name again replaces the earlier counter.
     */
    private Map<String, Counter> counters = new HashMap<>();

    public Session(boolean isForegroundSession) {
        this.isForegroundSession = isForegroundSession;
        this.sessionId = UUID.randomUUID().toString();
    }

    @Override
    public Counter getCounter(String eventName, String name) {
        // Returns null when nothing is stored under that name.
        return counters.get(Counter.fullName(eventName, name));
    }

    public String getId() {
        return sessionId;
    }

    public boolean isForegroundSession() {
        return isForegroundSession;
    }

    @Override
    protected void storeCounter(Counter counter) {
        counters.put(counter.getFullName(), counter);
    }

    @Override
    public Counter getCounter(Counter counter) {
        // Returns the stored instance with matching names, which may differ from the argument.
        return getCounter(counter.getEventName(), counter.getName());
    }

}
