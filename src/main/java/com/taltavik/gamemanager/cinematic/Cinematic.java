/*
 * Parses the event list once at construction and registers with CinematicManager, which drives
 * advance; the map's own update call does nothing. activate resets the clock and notifies every
 * target. advance sends due events in list order and calls end once time has reached duration and
 * every event has been sent. end notifies the activating entity only when it is a GUIEntity.
 * Event.getTarget resolves names through PolygonMap.entityMap at the moment of the call.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.platform.ArrayList;

/**
 * A timeline of the map (CINEMATICNODE): once activated it sends its events to map entities at
 * their times, and when it ends tells the entity that activated it. Attributes: "events", entries
 * "seconds|entity|event|arg1,arg2" separated by ';' (an empty entity means the activating one),
 * "duration" in seconds (default: the last event), "skippable", "autoPlay". An event named
 * "cinematicAction" calls the entity's cinematicAction(args[0], the other args, this).
 */
public class Cinematic extends GameObject {
    public String eventEntityName;
    public ArrayList<Event> events = new ArrayList<Event>();
    public float duration;
    public float time;
    public int nextEvent;
    public boolean isPlaying;
    public boolean skippable;
    public boolean autoPlay;

    public Cinematic(EntityMapInfo info) {
        super(0, info);
        name = info.name;
        if (info.attributes != null) {
            String list = info.attributes.get("events");
            if (list != null) {
                String[] entries = list.split(";");
                for (int i = 0; i < entries.length; i++) {
                    // Blank entries, such as the one after a trailing ';', are skipped.
                    if (entries[i].trim().length() > 0) events.add(new Event(entries[i]));
                }
            }
            // Without the attribute, skippable defaults to true and autoPlay to false.
            skippable = Boolean.parseBoolean(info.attributes.getOrDefault("skippable", "true"));
            autoPlay = Boolean.parseBoolean(info.attributes.getOrDefault("autoPlay", "false"));
            for (int i = 0; i < events.size(); i++) duration = Math.max(duration, events.get(i).time);
            // The duration attribute overrides the computed value: events at 1, 4 and 2.5 give a
            // duration of 4 unless one is given.
            duration = Float.parseFloat(info.attributes.getOrDefault("duration", "" + duration));
        }
        CinematicManager.add(this);
    }

    public void activate() {
        time = 0;
        nextEvent = 0;
        isPlaying = true;
        for (int i = 0; i < events.size(); i++) {
            // Targets are looked up at activation, so events without an entity reach the
            // activating entity only if eventEntityName was set first, as activateBy does.
            Entity target = events.get(i).getTarget(this);
            if (target != null) target.onCinematicStartEvent(this);
        }
    }

    /**
     * Plays the cinematic on behalf of the named entity, which gets the events without a target
     * and the end notice.
     */
    public void activateBy(String entityName) {
        eventEntityName = entityName;
        activate();
    }

    /**
     * Advances the timeline by seconds and sends the events that have come due.
     */
    public void advance(float seconds) {
        if (!isPlaying) return;
        time += seconds;
        // Events go out in list order, so the list must be sorted by time: an entry listed after a
        // later-timed one waits for it. All events that fall due in one step are sent in that
        // step.
        while (nextEvent < events.size() && events.get(nextEvent).time <= time) {
            events.get(nextEvent++).send(this);
        }
        // Ends only once every event has been sent, even if duration passed earlier.
        if (time >= duration && nextEvent >= events.size()) end();
    }

    /**
     * Sends the remaining events at once and ends.
     */
    public void skip() {
        if (!isPlaying || !skippable) return;
        // Moves the clock one second past duration, so every event timed up to that point is sent
        // in this call.
        advance(Math.max(duration, time) - time + 1);
    }

    public void end() {
        isPlaying = false;
        if (eventEntityName != null && PolygonMap.entityMap != null) {
            Object entity = PolygonMap.entityMap.get(eventEntityName);
            if (entity instanceof GUIEntity) ((GUIEntity) entity).onCinematicEnd(this);
        }
    }

    /**
     * The map updates every entity; cinematics advance from CinematicManager instead.
     */
    @Override
    public void update() {
    }

    @Override
    public void _deallocateClass() {
        CinematicManager.remove(this);
        events = null;
        super._deallocateClass();
    }

    public static class Event {
        public float time;
        public String entityName;
        public String name;
        public String[] args;

        public Event(String entry) {
            // The -1 limit keeps empty fields, so "2||open" gives an empty entity name (meaning
            // the activating entity) instead of shifting the fields. "1.5|door|open|a,b" gives
            // time 1.5, entity "door", event "open" and args [a, b]. A time that is not a number
            // throws NumberFormatException.
            String[] parts = entry.trim().split("\\|", -1);
            time = Float.parseFloat(parts[0].trim());
            entityName = parts.length > 1 ? parts[1].trim() : "";
            name = parts.length > 2 ? parts[2].trim() : "";
            args = parts.length > 3 && parts[3].trim().length() > 0 ? parts[3].trim().split(",") : new String[0];
        }

        public Entity getTarget(Cinematic cinematic) {
            String target = entityName.length() == 0 ? cinematic.eventEntityName : entityName;
            if (target == null || PolygonMap.entityMap == null) return null;
            return PolygonMap.entityMap.get(target);
        }

        public void send(Cinematic cinematic) {
            Entity target = getTarget(cinematic);
            if (target == null) return;
            // For "0|hero|cinematicAction|walk,idle,run" the call is cinematicAction("walk",
            // [idle, run], cinematic).
            if (name.equals("cinematicAction") && args.length > 0) {
                String[] animNames = new String[args.length - 1];
                System.arraycopy(args, 1, animNames, 0, animNames.length);
                target.cinematicAction(args[0], animNames, cinematic);
            } else {
                target.onCinematicEvent(name, args, cinematic);
            }
        }
    }
}
