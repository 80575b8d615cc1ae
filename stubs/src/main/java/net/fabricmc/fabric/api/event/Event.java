// Stand-in for Fabric API's Event: keeps registered callbacks in order; invoker() calls them with the event's combining rule.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public abstract class Event<T> {
    private final List<T> callbacks = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The combiner builds, over the live callback list, the single callback that fires them all. */
    protected Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(callbacks);
    }

    public static <T> Event<T> create(Function<List<T>, T> combiner) {
        return new Event<T>(combiner) { };
    }

    public void register(T callback) {
        callbacks.add(java.util.Objects.requireNonNull(callback, "callback"));
    }

    /** What the host calls to fire the event. */
    public T invoker() {
        return invoker;
    }

    /** The callbacks registered so far, in registration order (read-only). */
    public List<T> callbacks() {
        return java.util.Collections.unmodifiableList(callbacks);
    }
}
