// Stand-in for net.minecraft.class_1294 (status effects): the vanilla effects as registry entries, registered by
// class_7923 under minecraft:<name> with raw ids in this order. get("speed") finds any of them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1294 {
    /** Stand-in helper: every effect entry, in raw id order. */
    public static final List<class_6880.class_6883<class_1291>> ALL = new ArrayList<>();

    static {
        class_5321<class_2378<class_1291>> registry = class_5321.ofRegistry("mob_effect");
        // Only effects up to darkness are listed; newer Minecraft effects such as wind_charged
        // give null from get here.
        String names = "speed slowness haste mining_fatigue strength instant_health instant_damage jump_boost nausea "
                + "regeneration resistance fire_resistance water_breathing invisibility blindness night_vision hunger "
                + "weakness poison wither health_boost absorption saturation glowing levitation luck unluck slow_falling "
                + "conduit_power dolphins_grace bad_omen hero_of_the_village darkness";
        for (String name : names.split(" ")) {
            ALL.add(new class_6880.class_6883<>(class_5321.method_29179(registry, class_2960.method_60655("minecraft", name)), new class_1291()));
        }
    }

    public static final class_6880<class_1291> field_18980 = get("hero_of_the_village");
    public static final class_6880<class_1291> field_5911 = get("weakness");
    public static final class_6880<class_1291> field_5916 = get("nausea");
    public static final class_6880<class_1291> field_5924 = get("regeneration");

    /** Stand-in helper: the effect entry minecraft:<name>, or null. */
    public static class_6880.class_6883<class_1291> get(String name) {
        return ALL.stream().filter(e -> e.method_40230().orElseThrow().method_29177().method_12832().equals(name)).findFirst().orElse(null);
    }
}
