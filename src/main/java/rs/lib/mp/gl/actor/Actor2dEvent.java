/*
 * Carries the actor an event concerns; the type string is whatever its creator passes.
 */
package rs.lib.mp.gl.actor;

import rs.core.event.Event;

/** Something that happened to an actor, e.g. it left the scene. */
public class Actor2dEvent extends Event {
    private final Actor actor;

    public Actor2dEvent(String type, Actor actor) {
        super(type);
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }
}
