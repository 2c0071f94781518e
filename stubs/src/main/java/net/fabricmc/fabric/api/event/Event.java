// Stand-in for Fabric API's Event; its invoker combines the handlers the way each event's rules say: only what this project calls.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();
    private final List<T> handlers = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) { invoker = invokerFactory.apply(handlers); ALL.add(this); }
    public void register(T handler) { handlers.add(handler); }
    public T invoker() { return invoker; }
    // A new server process starts with no handlers.
    public static void resetAll() { for (Event<?> e : ALL) e.handlers.clear(); }
}
