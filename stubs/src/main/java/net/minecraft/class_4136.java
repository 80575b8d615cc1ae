// Stand-in for Minecraft's VillagerGossips (class_4136): per-player gossip values by type, with NBT write/read, merge and copy.
package net.minecraft;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class class_4136 {
    /** Gossip per target player; the mod reads and fills this exact field by reflection. */
    private final Map<UUID, class_4137> field_18419 = new LinkedHashMap<>();

    public class_4136() { }

    /** The gossip values one villager holds about one target. */
    static class class_4137 {
        /** Raw value per gossip type; the mod writes into this exact field by reflection. */
        final Object2IntMap<class_4139> field_18420 = new Object2IntOpenHashMap<>();

        class_4137() { }
    }

    /** Live value maps per target (entries that are empty are left out). */
    public Map<UUID, Object2IntMap<class_4139>> method_35120() {
        Map<UUID, Object2IntMap<class_4139>> out = new LinkedHashMap<>();
        field_18419.forEach((uuid, gossips) -> {
            if (!gossips.field_18420.isEmpty()) out.put(uuid, gossips.field_18420);
        });
        return out;
    }

    /** Stand-in helper: adds to one gossip value, capped at the type's maximum. */
    public void add(UUID target, class_4139 type, int amount) {
        Object2IntMap<class_4139> values = field_18419.computeIfAbsent(target, ignored -> new class_4137()).field_18420;
        // Minecraft keeps a value already above the cap instead of lowering it; this stub always
        // clamps to 0..max.
        int value = Math.max(0, Math.min(type.maxValue, values.getInt(type) + amount));
        if (value == 0) values.removeInt(type);
        else values.put(type, value);
    }

    /** Stand-in helper: sum of weighted values about the target over the types the filter accepts. */
    public int getReputationFor(UUID target, Predicate<class_4139> filter) {
        class_4137 gossips = field_18419.get(target);
        if (gossips == null) return 0;
        int sum = 0;
        for (Object2IntMap.Entry<class_4139> entry : gossips.field_18420.object2IntEntrySet()) {
            if (filter.test(entry.getKey())) sum += entry.getIntValue() * entry.getKey().field_18431;
        }
        return sum;
    }

    /** Writes every value as a list of {Target, Type, Value} compounds, converted to the given ops. */
    @SuppressWarnings("unchecked")
    public <T> T method_19067(DynamicOps<T> ops) {
        class_2499 list = new class_2499();
        field_18419.forEach((uuid, gossips) -> gossips.field_18420.object2IntEntrySet().forEach(entry -> {
            class_2487 tag = new class_2487();
            // Minecraft stores Target as a UUID int array; this stub writes and reads a UUID
            // string.
            tag.method_10582("Target", uuid.toString());
            tag.method_10582("Type", entry.getKey().method_15434());
            tag.method_10569("Value", entry.getIntValue());
            list.add(tag);
        }));
        return ops == class_2509.field_11560 ? (T) list : class_2509.field_11560.method_29146(ops, list);
    }

    /** Replaces the content with what {@link #method_19067} wrote (an NBT list). */
    public void method_19066(Dynamic<?> dynamic) {
        field_18419.clear();
        if (!(dynamic.getValue() instanceof class_2499 list)) return;
        for (class_2520 element : list) {
            if (!(element instanceof class_2487 tag)) continue;
            class_4139 type = class_4139.byKey(tag.method_10558("Type"));
            if (type != null && tag.method_10580("Value") instanceof class_2514 value) {
                add(UUID.fromString(tag.method_10558("Target")), type, value.method_10701());
            }
        }
    }

    /** Merges the other container in; its values replace ours for the same target and type. */
    public void method_67652(class_4136 other) {
        other.field_18419.forEach((uuid, gossips) ->
                field_18419.computeIfAbsent(uuid, ignored -> new class_4137()).field_18420.putAll(gossips.field_18420));
    }

    public class_4136 method_67658() {
        class_4136 copy = new class_4136();
        copy.method_67652(this);
        return copy;
    }
}
