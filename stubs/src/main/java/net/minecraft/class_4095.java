// Stand-in for Minecraft's Brain (class_4095): memories with optional expiry (counted down by tick()) and the set of running activities.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_4095<E extends class_1309> {
    private static final class Memory {
        Object value;
        long ticksLeft; // Long.MAX_VALUE = no expiry
        Memory(Object value, long ticksLeft) { this.value = value; this.ticksLeft = ticksLeft; }
    }

    private final Map<class_4140<?>, Memory> memories = new HashMap<>();
    /** Activities currently running (e.g. panic); the villager logic or the host puts them here. */
    public final Set<class_4168> activities = new HashSet<>();

    /** Remembers a value with no expiry. */
    public <U> void remember(class_4140<U> module, U value) {
        if (value == null) memories.remove(module);
        else memories.put(module, new Memory(value, Long.MAX_VALUE));
    }

    /** Remembers a value that is forgotten after the given number of ticks. */
    public <U> void method_24525(class_4140<U> module, U value, long expiry) {
        if (value == null) memories.remove(module);
        else memories.put(module, new Memory(value, expiry));
    }

    public <U> void method_18875(class_4140<U> module) { memories.remove(module); }
    public boolean method_18896(class_4140<?> module) { return memories.containsKey(module); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> module) {
        // Minecraft throws for a module never registered with the brain; this stub has no
        // registration and gives empty.
        Memory memory = memories.get(module);
        return memory == null ? Optional.empty() : Optional.of((U) memory.value);
    }

    public <U> Optional<U> method_46873(class_4140<U> module) { return method_18904(module); }

    /** Ticks until the memory expires: 0 when absent, Long.MAX_VALUE when it never expires. */
    public <U> long method_36978(class_4140<U> module) {
        Memory memory = memories.get(module);
        return memory == null ? 0L : memory.ticksLeft;
    }

    public boolean method_18906(class_4168 activity) { return activities.contains(activity); }

    /** Counts every expiring memory down by one tick and forgets those that ran out. */
    public void tick() {
        memories.values().removeIf(memory -> memory.ticksLeft != Long.MAX_VALUE && --memory.ticksLeft <= 0);
    }
}
