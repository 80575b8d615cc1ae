/*
 * Holds one VillagerPersistentState per villager UUID in a class_18 subclass. get fetches the
 * shared instance under DATA_ID through FACTORY, which either builds an empty one or runs load on
 * a stored tag. load and method_75 convert each state to and from one VillagerPersistentStateCodec
 * string per villager, kept in a list under STATES_TAG.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class VillagerPersistentSavedData extends class_18 {
    private static final String DATA_ID = "villager_ordinance_persistent_state";
    private static final String STATES_TAG = "states";
    /**
     * The registry lookup handed to the loader is ignored, because decoding needs only the tag.
     */
    private static final class_18.class_8645<VillagerPersistentSavedData> FACTORY = new class_18.class_8645<>(
            VillagerPersistentSavedData::new,
            (tag, registryLookup) -> VillagerPersistentSavedData.load(tag),
            class_4284.field_45077
    );

    /**
     * Iteration order is the order method_75 writes in: replaceStates fills the map sorted by UUID
     * string, while load keeps the stored order.
     */
    private final Map<UUID, VillagerPersistentState> states = new LinkedHashMap<>();

    public static VillagerPersistentSavedData get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        return server.method_30002().method_17983().method_17924(FACTORY, DATA_ID);
    }

    private static VillagerPersistentSavedData load(class_2487 tag) {
        VillagerPersistentSavedData savedData = new VillagerPersistentSavedData();
        class_2499 encodedStates = tag.method_10554(STATES_TAG, 8);

        // Elements that are not class_2519 are skipped. A decode failure propagates out of load,
        // and a repeated UUID replaces the earlier entry.
        for (class_2520 encodedState : encodedStates) {
            if (encodedState instanceof class_2519 stringTag) {
                VillagerPersistentState state = VillagerPersistentStateCodec.decode(stringTag.method_10714());
                savedData.states.put(state.villagerUuid(), state);
            }
        }

        savedData.method_78(false);
        return savedData;
    }

    public boolean replaceStates(Collection<VillagerPersistentState> persistentStates) {
        Objects.requireNonNull(persistentStates, "persistentStates");
        // Null states are rejected and the result is ordered by UUID string; among states sharing
        // a UUID, the last one put wins.
        Map<UUID, VillagerPersistentState> normalizedStates = persistentStates.stream()
                .map(state -> Objects.requireNonNull(state, "persistentState"))
                .sorted((left, right) -> left.villagerUuid().toString().compareTo(right.villagerUuid().toString()))
                .collect(
                        LinkedHashMap::new,
                        (map, state) -> map.put(state.villagerUuid(), state),
                        Map::putAll
                );
        // Map equality ignores order, so unchanged contents return false without calling
        // method_80.
        if (states.equals(normalizedStates)) {
            return false;
        }

        states.clear();
        states.putAll(normalizedStates);
        method_80();
        return true;
    }

    /**
     * The result is an unmodifiable copy, so later replaceStates calls do not change it.
     */
    public List<VillagerPersistentState> states() {
        return List.copyOf(states.values());
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registryLookup) {
        class_2499 encodedStates = new class_2499();

        for (VillagerPersistentState state : states.values()) {
            encodedStates.add(class_2519.method_23256(VillagerPersistentStateCodec.encode(state)));
        }

        tag.method_10566(STATES_TAG, encodedStates);
        return tag;
    }
}
