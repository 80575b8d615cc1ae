/*
 * Routes server-bound payloads, entity lifecycle events and server ticks into one shared
 * VillagerOrdinanceServerRuntime, and hands client-bound payloads to
 * VillagerOrdinanceClientSyncState or back to the caller. Each server-side entry point first
 * rejects null arguments, then runs its runtime call inside
 * Minecraft12111Compat.withSerializationContext with a registry lookup. That lookup comes from the
 * player's server, from the entity's or level's method_30349(), or from the server's
 * method_30611(). All server-side handlers go through the one static runtime, so whatever it holds
 * is shared across players and calls until clearServerRuntime clears it. loadServerRuntime and
 * saveServerRuntime hand persistence to that same runtime, and the client-side handlers use no
 * serialization context at all.
 */
package art.arcane.pepsied.villagerordinance.network;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SCancelVillageTradeRequestPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SLocateVillagersByEnchantmentPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestDetrainPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestEmptyVillagerInventoryPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestManualRerollPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestNearestMatchRollbackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestOpenVillageTradePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPickupVillagerPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestPoiActionPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestTakeVillagerInventoryStackPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SRequestVillageTradeBrowserPayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStartAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SStopAutoCyclePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SUpdateViewPreferencesPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CCycleStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2COpenVillagerInspectorPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CPoiDebugStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CPrepareMerchantOpenPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CStopReasonPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CTradeViewStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CVillageTradeBrowserStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CVillagerInfoStatePayload;
import art.arcane.pepsied.villagerordinance.network.server.ServerPacketSender;
import art.arcane.pepsied.villagerordinance.network.server.VillagerOrdinanceServerRuntime;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;
import art.arcane.pepsied.villagerordinance.persistence.VillagerPersistentState;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyHook;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3989;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static entry points; the private constructor below keeps it from being instantiated.
 */
public final class VillagerOrdinancePacketHandlers {
    /**
     * Created once when the class initializes and never replaced; every server-side handler and
     * the load, save and clear methods act on this single instance, so its state is not scoped to
     * one player or one call.
     */
    private static final VillagerOrdinanceServerRuntime SERVER_RUNTIME = new VillagerOrdinanceServerRuntime();

    private VillagerOrdinancePacketHandlers() {
    }

    /**
     * Each server-bound handler checks its arguments with Objects.requireNonNull, so a null fails
     * fast with a NullPointerException whose message is the argument name, before any lookup or
     * runtime work happens.
     */
    public static void handleStartAutoCycle(class_3222 player, C2SStartAutoCyclePayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        // serverRegistryLookup(player) is evaluated before the lambda runs, so a player whose
        // method_8503() returns null throws here and the runtime is never called.
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleStartAutoCycle(player, payload, packetSender));
    }

    public static void handleStopAutoCycle(class_3222 player, C2SStopAutoCyclePayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleStopAutoCycle(player, payload, packetSender));
    }

    public static void handleUpdateConditionTree(class_3222 player, C2SUpdateConditionTreePayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleUpdateConditionTree(player, payload, packetSender));
    }

    /**
     * Takes no packet sender, so the runtime call receives none and this path has no sender to
     * reply with.
     */
    public static void handleUpdateViewPreferences(class_3222 player, C2SUpdateViewPreferencesPayload payload) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleUpdateViewPreferences(player, payload));
    }

    /**
     * Same shape as the handlers above: null checks, registry lookup from the player's server,
     * then a single runtime call wrapped in the serialization context.
     */
    public static void handleRequestDetrain(class_3222 player, C2SRequestDetrainPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestDetrain(player, payload, packetSender));
    }

    public static void handleRequestManualReroll(class_3222 player, C2SRequestManualRerollPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestManualReroll(player, payload, packetSender));
    }

    public static void handleRequestNearestMatchRollback(class_3222 player, C2SRequestNearestMatchRollbackPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestNearestMatchRollback(player, payload, packetSender));
    }

    public static void handleRequestPickupVillager(class_3222 player, C2SRequestPickupVillagerPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestPickupVillager(player, payload, packetSender));
    }

    public static void handleRequestEmptyVillagerInventory(class_3222 player, C2SRequestEmptyVillagerInventoryPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestEmptyVillagerInventory(player, payload, packetSender));
    }

    public static void handleRequestTakeVillagerInventoryStack(class_3222 player, C2SRequestTakeVillagerInventoryStackPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestTakeVillagerInventoryStack(player, payload, packetSender));
    }

    /**
     * The payload is passed through unread; whatever action it describes is interpreted by the
     * runtime, not here.
     */
    public static void handleRequestPoiAction(class_3222 player, C2SRequestPoiActionPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestPoiAction(player, payload, packetSender));
    }

    public static void handleLocateVillagersByEnchantment(class_3222 player, C2SLocateVillagersByEnchantmentPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleLocateVillagersByEnchantment(player, payload, packetSender));
    }

    public static void handleRequestVillageTradeBrowser(class_3222 player, C2SRequestVillageTradeBrowserPayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestVillageTradeBrowser(player, payload, packetSender));
    }

    /**
     * The payload is null-checked but not forwarded; the runtime cancels using only the player,
     * and no packet sender is accepted.
     */
    public static void handleCancelVillageTradeRequest(class_3222 player, C2SCancelVillageTradeRequestPayload payload) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleCancelVillageTradeRequest(player));
    }

    public static void handleRequestOpenVillageTrade(class_3222 player, C2SRequestOpenVillageTradePayload payload, ServerPacketSender packetSender) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(serverRegistryLookup(player), () -> SERVER_RUNTIME.handleRequestOpenVillageTrade(player, payload, packetSender));
    }

    /**
     * Unlike the packet handlers, this returns a value, so it goes through the Supplier overload
     * of withSerializationContext and the runtime's result is handed straight back to the caller.
     */
    public static class_1269 handleVillagerInteraction(
        class_3222 player,
        class_1268 hand,
        class_1646 villager,
        ServerPacketSender packetSender
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(hand, "hand");
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(packetSender, "packetSender");
        // The hand and villager are only null-checked here; the registry lookup still comes from
        // the player's server, not from the villager.
        return withSerializationContext(
            serverRegistryLookup(player),
            () -> SERVER_RUNTIME.handleVillagerInteraction(player, hand, villager, packetSender)
        );
    }

    /**
     * Has no player, so the registry lookup is taken from the villager's
     * method_37908().method_30349() instead of serverRegistryLookup. persistentState must be a
     * non-null Optional, but an empty Optional passes the check and reaches the runtime unchanged.
     */
    public static void handlePickedVillagerPlaced(class_1646 villager, Optional<VillagerPersistentState> persistentState) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(persistentState, "persistentState");
        withSerializationContext(
            villager.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handlePickedVillagerPlaced(villager, persistentState)
        );
    }

    /**
     * Runs on every server tick with a lookup from the server itself; the config hot-reload check
     * comes first inside the context, so a config change picked up in this call is already in
     * effect when the runtime ticks.
     */
    public static void tickServer(MinecraftServer server, ServerPacketSender packetSender) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(packetSender, "packetSender");
        withSerializationContext(server.method_30611(), () -> {
            VillagerOrdinanceConfigFiles.hotReloadServerConfigIfNeeded();
            SERVER_RUNTIME.tick(server, packetSender);
        });
    }

    /**
     * Both flags are forwarded as given with no check or combination here; only the villager and
     * hook are required to be non-null.
     */
    public static void handleVillagerLoad(
        class_1646 villager,
        NitwitPolicyHook hook,
        boolean newNitwitWouldAppear,
        boolean preventionAllowed
    ) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(hook, "hook");
        withSerializationContext(
            villager.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleVillagerLoad(villager, hook, newNitwitWouldAppear, preventionAllowed)
        );
    }

    public static void handleVillagerUnload(class_1646 villager) {
        Objects.requireNonNull(villager, "villager");
        withSerializationContext(villager.method_37908().method_30349(), () -> SERVER_RUNTIME.handleVillagerUnload(villager));
    }

    /**
     * previousVillagerLevel is a primitive and is passed on as is; no range or ordering check
     * against the villager's current level happens here.
     */
    public static void handleVillagerCareerLevelIncrease(class_1646 villager, int previousVillagerLevel) {
        Objects.requireNonNull(villager, "villager");
        withSerializationContext(
            villager.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleVillagerCareerLevelIncrease(villager, previousVillagerLevel)
        );
    }

    /**
     * Wandering-trader load and unload mirror the villager pair: the lookup comes from the
     * trader's method_37908().method_30349().
     */
    public static void handleWanderingTraderLoad(class_3989 wanderingTrader) {
        Objects.requireNonNull(wanderingTrader, "wanderingTrader");
        withSerializationContext(
            wanderingTrader.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleWanderingTraderLoad(wanderingTrader)
        );
    }

    /**
     * Takes the level directly and calls method_30349() on it, since there is no entity to get it
     * from; successfulSpawn is forwarded unchanged, so failed attempts reach the runtime too.
     */
    public static void handleWanderingTraderSpawnAttempt(class_3218 level, boolean successfulSpawn) {
        Objects.requireNonNull(level, "level");
        withSerializationContext(level.method_30349(), () -> SERVER_RUNTIME.handleWanderingTraderSpawnAttempt(level, successfulSpawn));
    }

    public static void handleWanderingTraderUnload(class_3989 wanderingTrader) {
        Objects.requireNonNull(wanderingTrader, "wanderingTrader");
        withSerializationContext(
            wanderingTrader.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleWanderingTraderUnload(wanderingTrader)
        );
    }

    /**
     * Returns whatever Optional the runtime produces for this villager and zombie, through the
     * Supplier overload; nothing here inspects or replaces it.
     */
    public static Optional<class_1641> handleVillagerFatalZombieAttack(class_1646 villager, class_1642 zombie) {
        Objects.requireNonNull(villager, "villager");
        Objects.requireNonNull(zombie, "zombie");
        return withSerializationContext(
            villager.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleVillagerFatalZombieAttack(villager, zombie)
        );
    }

    /**
     * Zombie-villager load and unload follow the same pattern, taking the lookup from the zombie
     * villager's method_37908().method_30349().
     */
    public static void handleZombieVillagerLoad(class_1641 zombieVillager) {
        Objects.requireNonNull(zombieVillager, "zombieVillager");
        withSerializationContext(
            zombieVillager.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleZombieVillagerLoad(zombieVillager)
        );
    }

    public static void handleZombieVillagerUnload(class_1641 zombieVillager) {
        Objects.requireNonNull(zombieVillager, "zombieVillager");
        withSerializationContext(
            zombieVillager.method_37908().method_30349(),
            () -> SERVER_RUNTIME.handleZombieVillagerUnload(zombieVillager)
        );
    }

    /**
     * Load and save both run with the lookup from the server's method_30611(), so any
     * registry-dependent state is read and written against the same lookup.
     */
    public static void loadServerRuntime(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        withSerializationContext(server.method_30611(), () -> SERVER_RUNTIME.loadPersistentState(server));
    }

    public static void saveServerRuntime(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        withSerializationContext(server.method_30611(), () -> SERVER_RUNTIME.savePersistentState(server));
    }

    /**
     * Takes no server and uses no serialization context; it calls the runtime's clear() and then
     * logs at debug level, whatever the clear actually removes.
     */
    public static void clearServerRuntime() {
        SERVER_RUNTIME.clear();
        VillagerOrdinance.LOGGER.debug("Cleared Villager Ordinance server runtime state");
    }

    /**
     * The handlers from here on receive server-to-client payloads: they only null-check the
     * payload and pass its field to VillagerOrdinanceClientSyncState, with no registry lookup or
     * serialization context.
     */
    public static void handleTradeViewState(S2CTradeViewStatePayload payload) {
        Objects.requireNonNull(payload, "payload");
        VillagerOrdinanceClientSyncState.applyTradeViewState(payload.tradeViewState());
    }

    public static void handleCycleState(S2CCycleStatePayload payload) {
        Objects.requireNonNull(payload, "payload");
        VillagerOrdinanceClientSyncState.applyCycleViewState(payload.cycleViewState());
    }

    public static void handlePoiDebugState(S2CPoiDebugStatePayload payload) {
        Objects.requireNonNull(payload, "payload");
        VillagerOrdinanceClientSyncState.applyPoiDebugState(payload.poiDebugState());
    }

    public static void handleVillagerInfoState(S2CVillagerInfoStatePayload payload) {
        Objects.requireNonNull(payload, "payload");
        VillagerOrdinanceClientSyncState.applyVillagerInfoState(payload.villagerInfoState());
    }

    /**
     * Stores nothing; the villager target is returned so the caller decides what to open.
     */
    public static VillagerTarget handleOpenVillagerInspector(S2COpenVillagerInspectorPayload payload) {
        Objects.requireNonNull(payload, "payload");
        return payload.villager();
    }

    /**
     * Forwards the payload's villager, containerId and remoteValidityBypass, in that order, to the
     * sync state.
     */
    public static void handlePrepareMerchantOpen(S2CPrepareMerchantOpenPayload payload) {
        Objects.requireNonNull(payload, "payload");
        VillagerOrdinanceClientSyncState.prepareMerchantOpen(
            payload.villager(),
            payload.containerId(),
            payload.remoteValidityBypass()
        );
    }

    /**
     * Passes both the villager and its stop state, so the sync state gets the stop details
     * together with the villager they belong to.
     */
    public static void handleStopReason(S2CStopReasonPayload payload) {
        Objects.requireNonNull(payload, "payload");
        VillagerOrdinanceClientSyncState.applyStopState(payload.villager(), payload.stopState());
    }

    /**
     * Like handleOpenVillagerInspector, this returns the payload's state to the caller rather than
     * applying it to the sync state.
     */
    public static VillageTradeBrowserState handleVillageTradeBrowserState(S2CVillageTradeBrowserStatePayload payload) {
        Objects.requireNonNull(payload, "payload");
        return payload.state();
    }

    /**
     * Gets the server from the player's method_37908().method_8503(); if that is null,
     * requireNonNull throws with the message "server", otherwise the server's method_30611() is
     * returned.
     */
    private static class_7225.class_7874 serverRegistryLookup(class_3222 player) {
        return Objects.requireNonNull(player.method_37908().method_8503(), "server").method_30611();
    }

    /**
     * Used for calls that return nothing; both overloads hand straight to Minecraft12111Compat so
     * every call shares one way of setting up the context.
     */
    private static void withSerializationContext(class_7225.class_7874 registryLookup, Runnable action) {
        Minecraft12111Compat.withSerializationContext(registryLookup, action);
    }

    /**
     * Used where a handler must return the runtime's result, as in handleVillagerInteraction and
     * handleVillagerFatalZombieAttack.
     */
    private static <T> T withSerializationContext(
        class_7225.class_7874 registryLookup,
        Supplier<T> action
    ) {
        return Minecraft12111Compat.withSerializationContext(registryLookup, action);
    }
}
