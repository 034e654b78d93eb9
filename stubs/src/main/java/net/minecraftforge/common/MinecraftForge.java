// Stand-in for Forge's MinecraftForge, which is its event bus too.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MinecraftForge {
    public static final MinecraftForge EVENT_BUS = new MinecraftForge();
    private final List<Consumer<Object>> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <E> void addListener(Consumer<E> listener) {
        listeners.add((Consumer<Object>) listener);
    }

    public void post(Object event) {
        for (Consumer<Object> listener : listeners) {
            try {
                // A ClassCastException thrown inside a listener is swallowed too.
                listener.accept(event);
            } catch (ClassCastException e) {
                // The listener takes another event type.
            }
        }
    }
}
