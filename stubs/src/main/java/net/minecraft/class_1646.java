// Stand-in for Minecraft's VillagerEntity (class_1646): villager data, xp, offers drawn per level from a small
// per-profession table, gossip, food, restocks, delayed level-ups, job-site work and iron-golem summoning.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_1646 extends class_3988 {
    /** Food items and the food points each is worth for breeding. */
    public static final Map<class_1792, Integer> field_18526 = Map.of(class_1802.get("bread"), 4, class_1802.get("potato"), 1,
            class_1802.get("carrot"), 1, class_1802.get("beetroot"), 1);

    /** One entry of the trade table: makes an offer, drawing from the random. */
    private interface Trade {
        class_1914 create(class_5819 random);
    }

    /** Per profession, per level (index 0 = level 1): the pool two offers are drawn from on each level. */
    private static final Map<class_3852, Trade[][]> TRADES = Map.of(
            class_3852.LIBRARIAN, new Trade[][] {
                {buy("paper", 24, 16, 2), sell(9, "bookshelf", 1, 12, 1), book(1)},
                {buy("book", 4, 12, 10), sell(1, "lantern", 1, 12, 5), book(5)},
                {buy("ink_sac", 5, 12, 20), sell(1, "glass", 4, 12, 10), book(10)},
                {buy("writable_book", 2, 12, 30), sell(5, "compass", 1, 12, 15), sell(4, "clock", 1, 12, 15)},
                {sell(20, "name_tag", 1, 12, 30)}},
            class_3852.FARMER, new Trade[][] {
                {buy("wheat", 20, 16, 2), buy("potato", 26, 16, 2), buy("carrot", 22, 16, 2), sell(1, "bread", 6, 16, 1)},
                {buy("pumpkin", 6, 12, 10), sell(1, "pumpkin_pie", 4, 12, 5), sell(1, "apple", 4, 16, 5)},
                {sell(3, "cookie", 18, 12, 10), buy("melon", 4, 12, 20)},
                {sell(1, "cake", 1, 12, 15), buy("sweet_berries", 10, 12, 15)},
                {sell(3, "golden_carrot", 3, 12, 30), sell(4, "glistering_melon_slice", 3, 12, 30)}},
            class_3852.ARMORER, new Trade[][] {
                {buy("coal", 15, 16, 2), sell(7, "iron_leggings", 1, 12, 1), sell(5, "iron_helmet", 1, 12, 1), sell(4, "iron_boots", 1, 12, 1)},
                {buy("iron_ingot", 4, 12, 10), sell(36, "bell", 1, 12, 5), sell(1, "chainmail_boots", 1, 12, 5)},
                {buy("diamond", 1, 12, 20), sell(1, "chainmail_helmet", 1, 12, 10), sell(4, "chainmail_chestplate", 1, 12, 10)},
                {sell(19, "diamond_leggings", 1, 3, 15), sell(13, "diamond_boots", 1, 3, 15)},
                {sell(13, "diamond_helmet", 1, 3, 30), sell(21, "diamond_chestplate", 1, 3, 30)}},
            class_3852.CLERIC, new Trade[][] {
                {buy("rotten_flesh", 32, 16, 2), sell(1, "redstone", 2, 12, 1)},
                {buy("gold_ingot", 3, 12, 10), sell(1, "lapis_lazuli", 1, 12, 5)},
                {buy("rabbit_foot", 2, 12, 20), sell(4, "glowstone", 1, 12, 10)},
                {buy("glass_bottle", 9, 12, 30), sell(5, "ender_pearl", 1, 12, 15)},
                {buy("nether_wart", 22, 12, 30), sell(3, "experience_bottle", 1, 12, 30)}});

    private class_3850 villagerData = new class_3850(class_3854.PLAINS, class_3852.field_17051, 1);
    private final class_4136 gossip = new class_4136();
    // The fields below are read and written by the mod by reflection under these exact names.
    private int field_18533; // food level
    private long field_18537; // last restock game time
    private int field_19427; // restocks today
    private long field_20332; // day time of the last restock check
    private class_1657 field_18530; // last player traded with
    private int field_18528; // ticks until a pending level-up
    private boolean field_18529; // a level-up is pending

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
    }

    /** Stand-in helper: a villager with the given data (offers of levels 1..level are drawn on first use). */
    public class_1646(class_1299<? extends class_1646> type, class_1937 world, class_3850 data) {
        this(type, world);
        villagerData = data;
    }

    public class_3850 method_7231() { return villagerData; }

    /** Sets the data; a new profession drops the offers (they are drawn again on next use). */
    public void method_7195(class_3850 data) {
        if (data.method_16924() != villagerData.method_16924()) offers = null;
        villagerData = data;
    }

    public void method_16917(class_1916 offers) { this.offers = offers; }
    public int method_19269() { return experience; }
    public void method_19625(int xp) { experience = xp; }
    public class_4136 method_21651() { return gossip; }
    public int foodLevel() { return field_18533; }
    public void setFoodLevel(int food) { field_18533 = food; }

    @SuppressWarnings("unchecked")
    @Override
    public class_4095<class_1646> method_18868() { return (class_4095<class_1646>) super.method_18868(); }

    @Override public boolean method_19270() { return true; }

    /** Employed villagers restock their offers. */
    @Override
    public boolean method_20708() {
        return villagerData.method_16924() != class_3852.field_17051 && villagerData.method_16924() != class_3852.field_17062;
    }

    @Override
    protected void fillRecipes() {
        if (world == null) return;
        for (int level = 1; level <= villagerData.method_16925(); level++) appendLevel(level, world.random);
    }

    /** Appends the offers of the current level: two drawn with the world's random from the profession's pool. */
    public void method_7237(class_3218 world) {
        if (offers == null) offers = new class_1916();
        appendLevel(villagerData.method_16925(), world.random);
    }

    private void appendLevel(int level, class_5819 random) {
        Trade[][] table = TRADES.get(villagerData.method_16924());
        if (table == null || level < 1 || level > table.length) return;
        List<Trade> pool = new ArrayList<>(List.of(table[level - 1]));
        for (int i = 0; i < 2 && !pool.isEmpty(); i++) offers.add(pool.remove(random.method_43048(pool.size())).create(random));
    }

    /** Sum of the weighted gossip about the player. */
    public int method_20594(class_1657 player) {
        return gossip.getReputationFor(player.method_5667(), type -> true);
    }

    /** Sets each offer's special price from the player's reputation and Hero of the Village. */
    public void method_19192(class_1657 player) {
        int reputation = method_20594(player);
        class_1293 hero = player.method_6112(class_1294.field_18980);
        for (class_1914 offer : method_8264()) {
            int special = -class_3532.method_15375(reputation * offer.method_19278());
            if (hero != null) special -= Math.max((int) Math.floor((0.3D + 0.0625D * hero.method_5578()) * offer.method_8246().method_7947()), 1);
            offer.method_19273(special);
        }
    }

    /** Sets the trading player; when the trade ends the special prices are cleared. */
    @Override
    public void method_8259(class_1657 player) {
        if (player == null && offers != null) offers.forEach(class_1914::method_19276);
        super.method_8259(player);
    }

    @Override
    public void beginTradeWith(class_1657 player) {
        method_19192(player);
        method_8259(player);
        method_17449(player, method_5476(), villagerData.method_16925());
    }

    /** After a trade: remember the player, gossip about the trade and schedule a level-up when the xp is reached. */
    @Override
    protected void method_8262(class_1914 offer) {
        super.method_8262(offer);
        field_18530 = method_8257();
        if (field_18530 != null) gossip.add(field_18530.method_5667(), class_4139.TRADING, 2);
        // Gossip and the level-up schedule only; the 40-tick delay is counted down in tick before
        // the level rises.
        if (method_19188()) {
            field_18528 = 40;
            field_18529 = true;
        }
    }

    /** Whether the xp reached the next level. */
    public boolean method_19188() {
        int level = villagerData.method_16925();
        return class_3850.method_19196(level) && experience >= class_3850.method_19195(level);
    }

    /** One level up: the new level's offers are appended. */
    public void method_16918(class_3218 world) {
        method_7195(villagerData.method_16920(villagerData.method_16925() + 1));
        method_7237(world);
    }

    /** A day passed (or 12000 ticks since the last restock): the daily restock count starts again. */
    private void rollRestockDay() {
        boolean newDay = world.method_8510() > field_18537 + 12000L
                || field_20332 > 0 && world.method_8532() / 24000L > field_20332 / 24000L;
        field_20332 = world.method_8532();
        if (newDay) field_19427 = 0;
    }

    /** Whether a restock may happen now: none today yet, or a second one 2400 ticks after the first. */
    public boolean method_20824() {
        return field_19427 == 0 || field_19427 < 2 && world.method_8510() > field_18537 + 2400L;
    }

    /** Whether some offer was used and a restock is allowed now. */
    public boolean method_20822(class_3218 world) {
        rollRestockDay();
        boolean used = false;
        for (class_1914 offer : method_8264()) used |= offer.method_21834();
        return used && method_20824();
    }

    /** Restocks: demand follows how much each offer was used, uses go back to 0. */
    public void method_19182() {
        for (class_1914 offer : method_8264()) {
            offer.updateDemand();
            offer.method_19275();
        }
        field_18537 = world.method_8510();
        field_19427++;
    }

    /** Gives back the claim on the POI the memory points at (the memory itself stays). */
    public void method_19176(class_4140<class_4208> memory) {
        if (!(world instanceof class_3218 serverWorld)) return;
        method_18868().method_18904(memory).ifPresent(pos -> {
            // Only a POI in this same world is released, with no check of its type; the game looks
            // up the memory's own world and releases only a POI of the matching type.
            if (serverWorld.method_27983().equals(pos.comp_2207())) serverWorld.method_19494().release(pos.comp_2208());
        });
    }

    /** Rebuilds the brain: activities stop and memories of POIs that no longer exist are dropped. */
    public void method_19179(class_3218 world) {
        class_4095<class_1646> brain = method_18868();
        brain.activities.clear();
        // Dropping memories of vanished POIs goes beyond the game, which only stops the brain's
        // tasks and builds a new brain.
        for (class_4140<class_4208> memory : List.of(class_4140.field_18439, class_4140.field_25160, class_4140.field_18438)) {
            Optional<class_4208> pos = brain.method_18904(memory);
            if (pos.isPresent() && pos.get().comp_2207().equals(world.method_27983())
                    && world.method_19494().method_19132(pos.get().comp_2208()).isEmpty()) {
                brain.method_18875(memory);
            }
        }
    }

    /** Wakes up. */
    public void method_18400() { sleeping = false; }

    /** Slept within the last day. */
    public boolean method_20741(long time) {
        return method_18868().method_18904(class_4140.field_19385).map(slept -> time - slept < 24000L).orElse(false);
    }

    /** Wants to summon an iron golem: slept recently and saw no golem lately. */
    public boolean method_20687(long time) {
        return !method_18868().method_18896(class_4140.field_25754) && method_20741(time);
    }

    /** Summons an iron golem when enough villagers around want one and none is near. */
    public void method_20688(class_3218 world, long time, int requiredVillagers) {
        if (!method_20687(time)) return;
        class_238 area = method_5829().method_1009(10, 10, 10);
        List<class_1646> willing = world.method_8390(class_1646.class, area, villager -> villager.method_20687(time));
        // The check for a golem in the box goes beyond the game, which relies on each villager's
        // golem-detected memory alone.
        if (willing.size() < requiredVillagers || !world.method_18467(class_1439.class, area).isEmpty()) return;
        class_7244.method_42122(class_1299.field_6147, class_3730.field_16471, world, method_24515(), 10, 8, 6, class_7244.class_7502.field_39400)
                .ifPresent(golem -> willing.forEach(class_4307::method_30233));
    }

    /** Whether the job-site memory points at a POI of this profession in this world. */
    public boolean hasWorkingJobSite() {
        return world instanceof class_3218 serverWorld && method_18868().method_18904(class_4140.field_18439)
                .filter(pos -> pos.comp_2207().equals(serverWorld.method_27983()))
                .flatMap(pos -> serverWorld.method_19494().method_19132(pos.comp_2208()))
                .map(type -> villagerData.method_16924().comp_819().test(type)).orElse(false);
    }

    /**
     * A tick: a pending level-up counts down; while sleeping the sleep time is remembered; every 200 ticks during
     * work hours (day time 2000-9000) a villager with its job site works there and restocks when allowed; every
     * 100 ticks it looks for golems and may summon one (3 villagers when panicking, 5 otherwise).
     */
    @Override
    public void tick() {
        super.tick();
        if (!(world instanceof class_3218 serverWorld) || !method_5805()) return;
        long time = serverWorld.method_8510();
        if (field_18528 > 0 && --field_18528 == 0 && field_18529) {
            field_18529 = false;
            method_16918(serverWorld);
            method_6092(new class_1293(class_1294.field_5924, 200, 0));
        }
        if (method_6113()) method_18868().remember(class_4140.field_19385, time);
        long dayTime = serverWorld.method_8532() % 24000L;
        if (age % 200 == 0 && dayTime >= 2000 && dayTime < 9000 && hasWorkingJobSite()) {
            method_18868().remember(class_4140.field_19386, time);
            if (method_20822(serverWorld)) method_19182();
        }
        if (age % 100 == 0) {
            class_4307.sense(serverWorld, this);
            method_20688(serverWorld, time, method_18868().method_18906(class_4168.field_18599) ? 3 : 5);
        }
    }

    /** Saves villager data, gossip, food and restock state with the merchant state. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.method_10566("VillagerData", villagerData.toNbt());
        nbt.method_10566("Gossips", gossip.method_19067(class_2509.field_11560));
        nbt.method_10569("FoodLevel", field_18533);
        nbt.method_10566("LastRestock", class_2514.of(field_18537));
        nbt.method_10569("RestocksToday", field_19427);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        class_3850 before = villagerData;
        super.method_5651(nbt);
        if (nbt.method_10545("VillagerData")) villagerData = class_3850.fromNbt(nbt.method_10562("VillagerData"), before);
        gossip.method_19066(new com.mojang.serialization.Dynamic<>(class_2509.field_11560, nbt.method_10580("Gossips")));
        if (nbt.method_10580("FoodLevel") instanceof class_2514 food) field_18533 = food.method_10701();
        if (nbt.method_10580("LastRestock") instanceof class_2514 last) field_18537 = last.value().longValue();
        if (nbt.method_10580("RestocksToday") instanceof class_2514 count) field_19427 = count.method_10701();
    }

    // Trade table entries.
    private static class_1799 stack(String item, int count) { return new class_1799(class_1802.get(item), count); }

    /** The villager buys count of the item for one emerald. */
    private static Trade buy(String item, int count, int maxUses, int xp) {
        return random -> new class_1914(stack(item, count), class_1799.field_8037, stack("emerald", 1), 0, maxUses, xp, 0.05F);
    }

    /** The villager sells count of the item for the price in emeralds. */
    private static Trade sell(int price, String item, int count, int maxUses, int xp) {
        return random -> new class_1914(stack("emerald", price), class_1799.field_8037, stack(item, count), 0, maxUses, xp,
                class_1802.get(item).maxDamage() > 0 ? 0.2F : 0.05F);
    }

    /** Emeralds and a book for an enchanted book of a random registered enchantment at a random level. */
    private static Trade book(int xp) {
        return random -> {
            List<class_2960> ids = new ArrayList<>(class_7923.ENCHANTMENTS.method_10235());
            ids.sort(null);
            // Draws from every registered enchantment, unlike the game, which offers only
            // tradeable ones.
            class_1887 enchantment = class_7923.ENCHANTMENTS.method_10223(ids.get(random.method_43048(ids.size())));
            int level = 1 + random.method_43048(enchantment.maxLevel());
            class_1799 book = stack("enchanted_book", 1);
            book.set(class_9334.STORED_ENCHANTMENTS, new class_9304(Map.of(class_7923.ENCHANTMENTS.entry(enchantment), level)));
            // The game also doubles the price of treasure enchantments before the cap of 64; this
            // stub does not.
            int price = Math.min(64, 2 + random.method_43048(5 + level * 10) + 3 * level);
            return new class_1914(stack("emerald", price), stack("book", 1), book, 0, 12, xp, 0.2F);
        };
    }
}
