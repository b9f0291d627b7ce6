// Stand-in for Forge's IEventBus: where listeners are registered and events posted.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones; once each. */
    void register(Object target);

    /** The listener gets only events of its own parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the listeners in priority order; true when the event ends cancelled. */
    boolean post(Event event);
}
