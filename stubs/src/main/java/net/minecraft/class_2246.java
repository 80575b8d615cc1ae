// Stand-in for net.minecraft.class_2246 (blocks): a few vanilla blocks, including the villager job sites;
// get("lectern") finds any of them.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2246 {
    private static final Map<String, class_2248> ALL = new LinkedHashMap<>();

    static {
        // Only these blocks exist here, unlike Minecraft's full block list.
        String names = "air stone dirt grass_block oak_planks spawner white_bed bell lectern composter blast_furnace "
                + "brewing_stand cartography_table barrel smoker fletching_table cauldron stonecutter loom smithing_table "
                + "grindstone";
        for (String name : names.split(" ")) {
            ALL.put(name, new class_2248(class_2960.method_60655("minecraft", name)));
        }
    }

    /** Spawner: using the picked villager item on it leaves the block's own interaction to happen. */
    public static final class_2248 field_10260 = get("spawner");
    /** Stand-in helper. */
    public static final class_2248 AIR = get("air");

    /** Stand-in helper: the block minecraft:<name>, or null. */
    public static class_2248 get(String name) {
        return ALL.get(name);
    }
}
