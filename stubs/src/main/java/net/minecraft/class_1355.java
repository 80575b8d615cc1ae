// Stand-in for Minecraft's GoalSelector (class_1355): goals by priority; each tick runs, starts and stops them.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1355 {
    /** A goal with its priority (lower runs first) and whether it is running. */
    public static final class Entry {
        public final int priority;
        public final class_1352 goal;
        public boolean running;
        Entry(int priority, class_1352 goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        entries.add(new Entry(priority, goal));
        entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    /** Removes the goal, stopping it first when it runs. */
    public void method_6280(class_1352 goal) {
        entries.removeIf(entry -> {
            if (entry.goal != goal) return false;
            if (entry.running) goal.method_6270();
            return true;
        });
    }

    public List<Entry> entries() { return Collections.unmodifiableList(entries); }

    /**
     * Stops running goals that should not continue, starts idle goals whose controls no running goal holds
     * (in priority order), then ticks every running goal.
     */
    public void tick() {
        for (Entry entry : new ArrayList<>(entries)) {
            if (entry.running && !entry.goal.method_6266()) {
                entry.running = false;
                entry.goal.method_6270();
            }
        }
        for (Entry entry : new ArrayList<>(entries)) {
            if (!entry.running && controlsFree(entry) && entry.goal.method_6264()) {
                entry.running = true;
                entry.goal.method_6269();
            }
        }
        for (Entry entry : new ArrayList<>(entries)) {
            if (entry.running) entry.goal.method_6268();
        }
    }

    private boolean controlsFree(Entry candidate) {
        for (Entry entry : entries) {
            // A running goal always blocks here; Minecraft lets a goal with a lower priority
            // number replace a stoppable running one.
            if (entry.running && !Collections.disjoint(entry.goal.getControls(), candidate.goal.getControls())) return false;
        }
        return true;
    }
}
