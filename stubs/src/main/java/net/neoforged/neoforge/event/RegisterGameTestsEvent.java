// Stand-in for net.neoforged.neoforge.event.RegisterGameTestsEvent (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final List<Class<?>> testClasses = new ArrayList<>();

    public void register(Class<?> testClass) {
        testClasses.add(testClass);
    }
}
