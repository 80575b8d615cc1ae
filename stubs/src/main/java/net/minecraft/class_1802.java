// Stand-in for net.minecraft.class_1802 (items): the vanilla items the stand-in knows, registered by class_7923
// under minecraft:<path>. get("wheat") finds any of them.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1802 {
    /** Stand-in helper: every item by path, in registration order. */
    public static final Map<String, class_1792> ALL;

    static {
        Map<String, class_1792> items = new LinkedHashMap<>();
        String names = "air emerald emerald_block book writable_book wheat paper bread iron_ingot gold_ingot "
                + "diamond coal charcoal carrot potato beetroot pumpkin melon apple cookie cake pumpkin_pie golden_carrot "
                + "glistering_melon_slice sweet_berries string stick arrow flint feather compass map filled_map clock "
                + "name_tag ink_sac glass bookshelf lantern redstone lapis_lazuli glowstone ender_pearl experience_bottle "
                + "rotten_flesh rabbit_foot turtle_scute glass_bottle nether_wart chicken porkchop rabbit mutton beef "
                + "cooked_chicken cooked_porkchop rabbit_stew dried_kelp_block leather clay_ball stone brick terracotta "
                + "quartz white_wool white_bed white_banner painting bell cod salmon tropical_fish pufferfish cooked_cod "
                + "cooked_salmon campfire tripwire_hook golden_apple lead barrier sea_lantern item_frame gravel granite "
                + "andesite diorite oak_log";
        // Each of these stacks to 64, though in Minecraft some do not: cake, rabbit stew, beds and
        // writable books stack to 1, and ender pearls and banners to 16.
        for (String name : names.split(" ")) {
            items.put(name, new class_1792(new class_1792.class_1793()));
        }
        String single = "enchanted_book potion splash_potion lingering_potion suspicious_stew saddle water_bucket "
                + "cod_bucket leather_horse_armor iron_horse_armor diamond_horse_armor";
        for (String name : single.split(" ")) {
            items.put(name, new class_1792(new class_1792.class_1793().method_7889(1)));
        }
        items.put("tipped_arrow", new class_1792(new class_1792.class_1793()));
        // All six get 250 durability, where Minecraft gives each its own, such as 64 for a fishing
        // rod.
        String damageable = "bow crossbow fishing_rod shears shield flint_and_steel";
        for (String name : damageable.split(" ")) {
            items.put(name, new class_1792(new class_1792.class_1793().maxDamage(250)));
        }
        // Armor and tool durabilities below are flat per-material numbers, not Minecraft's
        // per-item values.
        for (String material : new String[] {"leather", "chainmail", "iron", "golden", "diamond"}) {
            for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
                items.put(material + "_" + piece, new class_1792(new class_1792.class_1793().maxDamage(material.equals("diamond") ? 400 : 200)));
            }
        }
        for (String material : new String[] {"stone", "iron", "golden", "diamond"}) {
            for (String tool : new String[] {"sword", "axe", "pickaxe", "shovel", "hoe"}) {
                items.put(material + "_" + tool, new class_1792(new class_1792.class_1793().maxDamage(material.equals("diamond") ? 1500 : 250)));
            }
        }
        ALL = Collections.unmodifiableMap(items);
    }

    /** Placeholder item for stacks whose item is unknown (barrier). */
    public static final class_1792 field_8077 = get("barrier");
    public static final class_1792 field_8463 = get("golden_apple");
    public static final class_1792 field_8687 = get("emerald");
    public static final class_1792 field_8719 = get("lead");
    /** Stand-in helpers. */
    public static final class_1792 AIR = get("air");
    public static final class_1792 ENCHANTED_BOOK = get("enchanted_book");

    /** Stand-in helper: the item minecraft:<path>, or null. */
    public static class_1792 get(String path) {
        return ALL.get(path);
    }
}
