// Stand-in for Minecraft's Activity (class_4168): a named brain activity (panic, work, rest, ...).
package net.minecraft;

public class class_4168 {
    /** Panic. */
    public static final class_4168 field_18599 = new class_4168("panic");
    public static final class_4168 WORK = new class_4168("work");
    public static final class_4168 REST = new class_4168("rest");

    private final String id;

    public class_4168(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
