// Stand-in for Minecraft's GameEvent (class_5712): an event entities emit, heard within a radius; field_28725 is "entity_interact".
package net.minecraft;

public record class_5712(int notificationRadius) {
    public static final class_6880.class_6883<class_5712> field_28725 = new class_6880.class_6883<>(
            class_5321.method_29179(class_5321.<class_5712>ofRegistry("game_event"), class_2960.method_60655("minecraft", "entity_interact")),
            new class_5712(16));
}
