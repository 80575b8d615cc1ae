/*
 * Turns the mod's client-to-server and server-to-client payload records into a byte buffer and
 * back, one field at a time. No tag or header says which payload a buffer holds. The two encode
 * overloads dispatch on the payload's runtime type through writeClientPayload or
 * writeServerPayload. Each public read method rebuilds exactly one payload type, so the receiver
 * must already know which reader to call. Shared helpers encode the nested models (villager
 * targets, condition trees, offers, item stacks, string lists), and every read helper must consume
 * fields in exactly the order its write twin produced them. Counted lists are prefixed with an int
 * count, which readElementCount checks against the bytes left before a list is allocated.
 */
package art.arcane.pepsied.villagerordinance.fabric.network;

import art.arcane.pepsied.villagerordinance.network.ClientToServerPayload;
import art.arcane.pepsied.villagerordinance.network.ServerToClientPayload;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState;
import art.arcane.pepsied.villagerordinance.network.model.PoiDebugState;
import art.arcane.pepsied.villagerordinance.network.model.TradeViewState;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserEntry;
import art.arcane.pepsied.villagerordinance.network.model.VillageTradeBrowserState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;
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
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CLocateVillagersByEnchantmentPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2COpenVillagerInspectorPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CPoiDebugStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CPrepareMerchantOpenPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CStopReasonPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CTradeViewStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CVillageTradeBrowserStatePayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CVillagerInfoStatePayload;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

/**
 * Holds only static methods and no fields, so separate encode and decode calls share no state.
 */
public final class FabricPacketCodec {
    /**
     * The private constructor keeps the class from being instantiated; every entry point is
     * static.
     */
    private FabricPacketCodec() {
    }

    /**
     * Allocates a fresh growable heap buffer per call and returns it filled with the payload's
     * fields; the caller owns the returned buffer. A payload type with no branch in
     * writeClientPayload raises IllegalArgumentException before anything is returned.
     */
    public static class_2540 encode(ClientToServerPayload payload) {
        // Unpooled.buffer() grows on demand, so no size has to be computed before writing.
        class_2540 buffer = new class_2540(Unpooled.buffer());
        writeClientPayload(buffer, payload);
        return buffer;
    }

    /**
     * Same pattern as the client overload, but dispatches to writeServerPayload and its set of
     * server payload types.
     */
    public static class_2540 encode(ServerToClientPayload payload) {
        class_2540 buffer = new class_2540(Unpooled.buffer());
        writeServerPayload(buffer, payload);
        return buffer;
    }

    /**
     * Java evaluates constructor arguments left to right, so the nested reads consume the buffer
     * in the order the start branch wrote them: target, condition tree, cycle settings, then the
     * resume flag.
     */
    public static C2SStartAutoCyclePayload readStartAutoCycle(class_2540 buffer) {
        return new C2SStartAutoCyclePayload(readVillagerTarget(buffer), readConditionTreePayload(buffer), readCycleSettings(buffer), buffer.readBoolean());
    }

    /**
     * Stop carries only a villager target, which is the whole body the stop branch writes.
     */
    public static C2SStopAutoCyclePayload readStopAutoCycle(class_2540 buffer) {
        return new C2SStopAutoCyclePayload(readVillagerTarget(buffer));
    }

    public static C2SUpdateConditionTreePayload readUpdateConditionTree(class_2540 buffer) {
        return new C2SUpdateConditionTreePayload(readVillagerTarget(buffer), readConditionTreePayload(buffer));
    }

    /**
     * The four booleans come back in write order: overlay, info, POI, then inspection active.
     * Swapping two of these reads would not fail; it would silently mislabel the preferences.
     */
    public static C2SUpdateViewPreferencesPayload readUpdateViewPreferences(class_2540 buffer) {
        return new C2SUpdateViewPreferencesPayload(
                readVillagerTarget(buffer),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    /**
     * Detrain, manual reroll, pickup, empty inventory and stop all carry only a villager target,
     * so their bytes are identical. The reader the receiver picks, not the buffer contents,
     * decides which request the bytes become.
     */
    public static C2SRequestDetrainPayload readRequestDetrain(class_2540 buffer) {
        return new C2SRequestDetrainPayload(readVillagerTarget(buffer));
    }

    public static C2SRequestManualRerollPayload readRequestManualReroll(class_2540 buffer) {
        return new C2SRequestManualRerollPayload(readVillagerTarget(buffer));
    }

    public static C2SRequestNearestMatchRollbackPayload readRequestNearestMatchRollback(class_2540 buffer) {
        return new C2SRequestNearestMatchRollbackPayload(readVillagerTarget(buffer), readConditionTreePayload(buffer), buffer.readBoolean());
    }

    public static C2SRequestPickupVillagerPayload readRequestPickupVillager(class_2540 buffer) {
        return new C2SRequestPickupVillagerPayload(readVillagerTarget(buffer));
    }

    public static C2SRequestEmptyVillagerInventoryPayload readRequestEmptyVillagerInventory(class_2540 buffer) {
        return new C2SRequestEmptyVillagerInventoryPayload(readVillagerTarget(buffer));
    }

    /**
     * The slot index is passed through as read; this codec does no bounds check on it.
     */
    public static C2SRequestTakeVillagerInventoryStackPayload readRequestTakeVillagerInventoryStack(class_2540 buffer) {
        return new C2SRequestTakeVillagerInventoryStackPayload(readVillagerTarget(buffer), buffer.readInt());
    }

    /**
     * The action travels as its enum constant name. Enum.valueOf throws IllegalArgumentException
     * for a name the receiving enum lacks, so renaming a constant breaks any peer still sending
     * the old name.
     */
    public static C2SRequestPoiActionPayload readRequestPoiAction(class_2540 buffer) {
        return new C2SRequestPoiActionPayload(
                readVillagerTarget(buffer),
                PoiDebugState.PoiAction.valueOf(buffer.method_19772())
        );
    }

    /**
     * Field order is query type, query id, radius, request id, matching the locate branch of
     * writeClientPayload.
     */
    public static C2SLocateVillagersByEnchantmentPayload readLocateVillagersByEnchantment(class_2540 buffer) {
        return new C2SLocateVillagersByEnchantmentPayload(
                VillagerLocateQueryType.valueOf(buffer.method_19772()),
                buffer.method_19772(),
                buffer.readInt(),
                buffer.readLong()
        );
    }

    /**
     * Radius comes before the request id; the int is consumed before the long.
     */
    public static C2SRequestVillageTradeBrowserPayload readRequestVillageTradeBrowser(class_2540 buffer) {
        return new C2SRequestVillageTradeBrowserPayload(buffer.readInt(), buffer.readLong());
    }

    /**
     * The cancel request has no fields. Its write branch emits nothing, so this reader leaves the
     * buffer untouched and an empty buffer decodes fine.
     */
    public static C2SCancelVillageTradeRequestPayload readCancelVillageTradeRequest(class_2540 buffer) {
        return new C2SCancelVillageTradeRequestPayload();
    }

    /**
     * A target followed by a radius int, as written by the open-trade branch.
     */
    public static C2SRequestOpenVillageTradePayload readRequestOpenVillageTrade(class_2540 buffer) {
        return new C2SRequestOpenVillageTradePayload(readVillagerTarget(buffer), buffer.readInt());
    }

    public static S2CTradeViewStatePayload readTradeViewState(class_2540 buffer) {
        return new S2CTradeViewStatePayload(readTradeViewStateModel(buffer));
    }

    /**
     * All cycle fields, including the optional last stop and nearest-match progress, come from
     * readCycleViewState.
     */
    public static S2CCycleStatePayload readCycleState(class_2540 buffer) {
        return new S2CCycleStatePayload(readCycleViewState(buffer));
    }

    /**
     * Reuses the stop-state layout that readCycleViewState reads for its optional last stop. Here,
     * though, the stop state always follows the target, with no presence flag in front of it.
     */
    public static S2CStopReasonPayload readStopReason(class_2540 buffer) {
        return new S2CStopReasonPayload(readVillagerTarget(buffer), readCycleStopState(buffer));
    }

    /**
     * Delegates entirely to the POI model reader, which begins with the villager target.
     */
    public static S2CPoiDebugStatePayload readPoiDebugState(class_2540 buffer) {
        return new S2CPoiDebugStatePayload(readPoiDebugStateModel(buffer));
    }

    /**
     * Delegates to the info model reader, whose layout ends with two action flags after the
     * inventory list.
     */
    public static S2CVillagerInfoStatePayload readVillagerInfoState(class_2540 buffer) {
        return new S2CVillagerInfoStatePayload(readVillagerInfoStateModel(buffer));
    }

    /**
     * Carries only the villager target to inspect.
     */
    public static S2COpenVillagerInspectorPayload readOpenVillagerInspector(class_2540 buffer) {
        return new S2COpenVillagerInspectorPayload(readVillagerTarget(buffer));
    }

    /**
     * Target, container id, then the remote validity bypass flag, in the order the prepare branch
     * writes them.
     */
    public static S2CPrepareMerchantOpenPayload readPrepareMerchantOpen(class_2540 buffer) {
        return new S2CPrepareMerchantOpenPayload(
                readVillagerTarget(buffer),
                buffer.readInt(),
                buffer.readBoolean()
        );
    }

    /**
     * Unlike the client locate request, this result carries no radius. After the request id come
     * the allowed flag and a counted list of targets. Example: two matches are encoded as the int
     * 2 followed by two full villager targets.
     */
    public static S2CLocateVillagersByEnchantmentPayload readLocateVillagersByEnchantmentResult(class_2540 buffer) {
        VillagerLocateQueryType queryType = VillagerLocateQueryType.valueOf(buffer.method_19772());
        String queryId = buffer.method_19772();
        long requestId = buffer.readLong();
        boolean allowed = buffer.readBoolean();
        // The count is validated before the list is sized, so a corrupt count cannot force a huge
        // ArrayList allocation.
        int villagerCount = readElementCount(buffer);
        List<VillagerTarget> matchingVillagers = new ArrayList<>(villagerCount);
        for (int index = 0; index < villagerCount; index++) {
            matchingVillagers.add(readVillagerTarget(buffer));
        }

        return new S2CLocateVillagersByEnchantmentPayload(queryType, queryId, requestId, allowed, matchingVillagers);
    }

    /**
     * The whole browser state, including nested entries and offers, is decoded by the model
     * reader.
     */
    public static S2CVillageTradeBrowserStatePayload readVillageTradeBrowserState(class_2540 buffer) {
        return new S2CVillageTradeBrowserStatePayload(readVillageTradeBrowserStateModel(buffer));
    }

    /**
     * Dispatches with pattern-matching instanceof; each branch writes its fields and returns, so
     * exactly one branch runs. Each branch's field order is the contract that its matching public
     * read method depends on.
     */
    private static void writeClientPayload(class_2540 buffer, ClientToServerPayload payload) {
        if (payload instanceof C2SStartAutoCyclePayload start) {
            writeVillagerTarget(buffer, start.villager());
            writeConditionTreePayload(buffer, start.conditionTree());
            writeCycleSettings(buffer, start.cycleSettings());
            // The resume flag is written last, after the cycle settings, where readStartAutoCycle
            // takes it as the final constructor argument.
            buffer.method_52964(start.resumeFromLastStop());
            return;
        }

        if (payload instanceof C2SStopAutoCyclePayload stop) {
            writeVillagerTarget(buffer, stop.villager());
            return;
        }

        if (payload instanceof C2SUpdateConditionTreePayload update) {
            writeVillagerTarget(buffer, update.villager());
            writeConditionTreePayload(buffer, update.conditionTree());
            return;
        }

        if (payload instanceof C2SUpdateViewPreferencesPayload update) {
            writeVillagerTarget(buffer, update.villager());
            buffer.method_52964(update.overlayVisible());
            buffer.method_52964(update.infoVisible());
            buffer.method_52964(update.poiVisible());
            buffer.method_52964(update.inspectionActive());
            return;
        }

        if (payload instanceof C2SRequestDetrainPayload request) {
            writeVillagerTarget(buffer, request.villager());
            return;
        }

        if (payload instanceof C2SRequestManualRerollPayload request) {
            writeVillagerTarget(buffer, request.villager());
            return;
        }

        if (payload instanceof C2SRequestNearestMatchRollbackPayload request) {
            writeVillagerTarget(buffer, request.villager());
            writeConditionTreePayload(buffer, request.conditionTree());
            buffer.method_52964(request.clearRequested());
            return;
        }

        if (payload instanceof C2SRequestPickupVillagerPayload request) {
            writeVillagerTarget(buffer, request.villager());
            return;
        }

        if (payload instanceof C2SRequestEmptyVillagerInventoryPayload request) {
            writeVillagerTarget(buffer, request.villager());
            return;
        }

        if (payload instanceof C2SRequestTakeVillagerInventoryStackPayload request) {
            writeVillagerTarget(buffer, request.villager());
            buffer.method_53002(request.slotIndex());
            return;
        }

        if (payload instanceof C2SRequestPoiActionPayload request) {
            writeVillagerTarget(buffer, request.villager());
            // Enum constants are sent by name() rather than ordinal, so reordering constants
            // leaves the format intact but renaming one does not.
            buffer.method_10814(request.action().name());
            return;
        }

        if (payload instanceof C2SLocateVillagersByEnchantmentPayload request) {
            buffer.method_10814(request.queryType().name());
            buffer.method_10814(request.queryId());
            // The radius precedes the request id here, and readLocateVillagersByEnchantment reads
            // them in that order.
            buffer.method_53002(request.radius());
            buffer.method_52974(request.requestId());
            return;
        }

        if (payload instanceof C2SRequestVillageTradeBrowserPayload request) {
            buffer.method_53002(request.radius());
            buffer.method_52974(request.requestId());
            return;
        }

        // Nothing to write; this branch exists so the cancel request returns before the throw at
        // the end.
        if (payload instanceof C2SCancelVillageTradeRequestPayload) {
            return;
        }

        if (payload instanceof C2SRequestOpenVillageTradePayload request) {
            writeVillagerTarget(buffer, request.villager());
            buffer.method_53002(request.radius());
            return;
        }

        // Reached only for a client payload type with no branch above. A new client payload type
        // needs both a branch here and a matching public read method.
        throw new IllegalArgumentException("Unsupported client payload: " + payload.getClass().getName());
    }

    /**
     * Same dispatch scheme as writeClientPayload, covering the server-to-client payload types.
     * Each branch's field order must match its public reader.
     */
    private static void writeServerPayload(class_2540 buffer, ServerToClientPayload payload) {
        if (payload instanceof S2CTradeViewStatePayload trade) {
            writeTradeViewStateModel(buffer, trade.tradeViewState());
            return;
        }

        // The cycle view state carries its own villager target, so none is written separately
        // here.
        if (payload instanceof S2CCycleStatePayload cycle) {
            writeCycleViewState(buffer, cycle.cycleViewState());
            return;
        }

        // The target is written before the stop state, the order readStopReason expects.
        if (payload instanceof S2CStopReasonPayload stop) {
            writeVillagerTarget(buffer, stop.villager());
            writeCycleStopState(buffer, stop.stopState());
            return;
        }

        if (payload instanceof S2CPoiDebugStatePayload poi) {
            writePoiDebugStateModel(buffer, poi.poiDebugState());
            return;
        }

        if (payload instanceof S2CVillagerInfoStatePayload info) {
            writeVillagerInfoStateModel(buffer, info.villagerInfoState());
            return;
        }

        if (payload instanceof S2COpenVillagerInspectorPayload open) {
            writeVillagerTarget(buffer, open.villager());
            return;
        }

        // The container id is sent as an int, with the bypass flag after it.
        if (payload instanceof S2CPrepareMerchantOpenPayload prepare) {
            writeVillagerTarget(buffer, prepare.villager());
            buffer.method_53002(prepare.containerId());
            buffer.method_52964(prepare.remoteValidityBypass());
            return;
        }

        if (payload instanceof S2CLocateVillagersByEnchantmentPayload result) {
            buffer.method_10814(result.queryType().name());
            buffer.method_10814(result.queryId());
            buffer.method_52974(result.requestId());
            buffer.method_52964(result.allowed());
            // The list size is written as an int ahead of the elements, which is the form
            // readElementCount expects.
            buffer.method_53002(result.matchingVillagers().size());
            for (VillagerTarget target : result.matchingVillagers()) {
                writeVillagerTarget(buffer, target);
            }
            return;
        }

        // All browser fields are delegated to the model writer.
        if (payload instanceof S2CVillageTradeBrowserStatePayload result) {
            writeVillageTradeBrowserStateModel(buffer, result.state());
            return;
        }

        // Reached only for a server payload type with no branch above.
        throw new IllegalArgumentException("Unsupported server payload: " + payload.getClass().getName());
    }

    /**
     * A target is written as UUID, entity id, dimension id string and three int coordinates.
     * worldPosition() is dereferenced here, so every target passed in must carry a position.
     */
    private static void writeVillagerTarget(class_2540 buffer, VillagerTarget target) {
        buffer.method_10797(target.villagerUuid());
        buffer.method_53002(target.entityId());
        buffer.method_10814(target.worldPosition().dimensionId());
        buffer.method_53002(target.worldPosition().x());
        buffer.method_53002(target.worldPosition().y());
        buffer.method_53002(target.worldPosition().z());
    }

    /**
     * Reads the same six fields in order. The UUID is read first because it was written first, and
     * the nested WorldPosition arguments are evaluated after the entity id.
     */
    private static VillagerTarget readVillagerTarget(class_2540 buffer) {
        return new VillagerTarget(
                buffer.method_10790(),
                buffer.readInt(),
                new VillagerTarget.WorldPosition(
                        buffer.method_19772(),
                        buffer.readInt(),
                        buffer.readInt(),
                        buffer.readInt()
                )
        );
    }

    /**
     * The format version string travels ahead of the serialized tree. This codec passes both
     * strings through without inspecting either.
     */
    private static void writeConditionTreePayload(class_2540 buffer, ConditionTreePayload tree) {
        buffer.method_10814(tree.formatVersion());
        buffer.method_10814(tree.serializedTree());
    }

    private static ConditionTreePayload readConditionTreePayload(class_2540 buffer) {
        return new ConditionTreePayload(buffer.method_19772(), buffer.method_19772());
    }

    /**
     * Read back as readInt, readInt, readLong, so the settings occupy a fixed sixteen bytes.
     */
    private static void writeCycleSettings(class_2540 buffer, CycleSettings settings) {
        buffer.method_53002(settings.tickDelay());
        buffer.method_53002(settings.maxRerolls());
        buffer.method_52974(settings.maxDurationTicks());
    }

    private static CycleSettings readCycleSettings(class_2540 buffer) {
        return new CycleSettings(buffer.readInt(), buffer.readInt(), buffer.readLong());
    }

    /**
     * The offers are a counted list placed between the target and the trailing unlocked count and
     * three action flags.
     */
    private static void writeTradeViewStateModel(class_2540 buffer, TradeViewState tradeViewState) {
        writeVillagerTarget(buffer, tradeViewState.villager());
        buffer.method_53002(tradeViewState.offers().size());
        for (OfferSnapshot offer : tradeViewState.offers()) {
            writeOfferSnapshot(buffer, offer);
        }
        buffer.method_53002(tradeViewState.unlockedOfferCount());
        buffer.method_52964(tradeViewState.lockedTradeVisibilityAllowed());
        buffer.method_52964(tradeViewState.managementActionEnabled());
        buffer.method_52964(tradeViewState.pickupActionEnabled());
    }

    /**
     * The trailing readInt and readBoolean calls are constructor arguments. They run only after
     * the offer loop finishes, which matches the write order.
     */
    private static TradeViewState readTradeViewStateModel(class_2540 buffer) {
        VillagerTarget villager = readVillagerTarget(buffer);
        int offerCount = readElementCount(buffer);
        List<OfferSnapshot> offers = new ArrayList<>(offerCount);
        for (int index = 0; index < offerCount; index++) {
            offers.add(readOfferSnapshot(buffer));
        }
        return new TradeViewState(
                villager,
                offers,
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    /**
     * The request id, current radius and maximum radius come first, followed by a counted list of
     * entries. Each entry nests its own counted offer list.
     */
    private static void writeVillageTradeBrowserStateModel(class_2540 buffer, VillageTradeBrowserState state) {
        buffer.method_52974(state.requestId());
        buffer.method_53002(state.radius());
        buffer.method_53002(state.maxRadius());
        // Only this outer count is written here; each entry's offer count is written inside
        // writeVillageTradeBrowserEntry.
        buffer.method_53002(state.entries().size());
        for (VillageTradeBrowserEntry entry : state.entries()) {
            writeVillageTradeBrowserEntry(buffer, entry);
        }
    }

    /**
     * Reads into locals in write order before constructing the state, and preallocates the entry
     * list at the validated count.
     */
    private static VillageTradeBrowserState readVillageTradeBrowserStateModel(class_2540 buffer) {
        long requestId = buffer.readLong();
        int radius = buffer.readInt();
        int maxRadius = buffer.readInt();
        int entryCount = readElementCount(buffer);
        List<VillageTradeBrowserEntry> entries = new ArrayList<>(entryCount);
        for (int index = 0; index < entryCount; index++) {
            entries.add(readVillageTradeBrowserEntry(buffer));
        }
        return new VillageTradeBrowserState(requestId, radius, maxRadius, entries);
    }

    /**
     * Per entry: target, display name and profession id strings, level and distance ints, six
     * flags, then a counted offer list. The six booleans must keep this exact order, because
     * readVillageTradeBrowserEntry assigns them by position.
     */
    private static void writeVillageTradeBrowserEntry(class_2540 buffer, VillageTradeBrowserEntry entry) {
        writeVillagerTarget(buffer, entry.villager());
        buffer.method_10814(entry.displayName());
        buffer.method_10814(entry.professionId());
        buffer.method_53002(entry.villagerLevel());
        buffer.method_53002(entry.distanceBlocks());
        buffer.method_52964(entry.busy());
        buffer.method_52964(entry.remoteTradingDisabled());
        buffer.method_52964(entry.pathfindToPlayerEnabled());
        buffer.method_52964(entry.stuckLongRangeTradeAllowed());
        buffer.method_52964(entry.stuckLongRangeTradeProbeEnabled());
        buffer.method_52964(entry.enRouteToViewer());
        // The visible offer list reuses the offer layout shared with the trade view state.
        buffer.method_53002(entry.visibleOffers().size());
        for (OfferSnapshot offer : entry.visibleOffers()) {
            writeOfferSnapshot(buffer, offer);
        }
    }

    /**
     * Each boolean is read into a named local so the mapping to the write side is easy to check.
     * Swapping two reads would not throw; it would only mislabel flags.
     */
    private static VillageTradeBrowserEntry readVillageTradeBrowserEntry(class_2540 buffer) {
        VillagerTarget villager = readVillagerTarget(buffer);
        String displayName = buffer.method_19772();
        String professionId = buffer.method_19772();
        int villagerLevel = buffer.readInt();
        int distanceBlocks = buffer.readInt();
        boolean busy = buffer.readBoolean();
        boolean remoteTradingDisabled = buffer.readBoolean();
        boolean pathfindToPlayerEnabled = buffer.readBoolean();
        boolean stuckLongRangeTradeAllowed = buffer.readBoolean();
        boolean stuckLongRangeTradeProbeEnabled = buffer.readBoolean();
        boolean enRouteToViewer = buffer.readBoolean();
        int offerCount = readElementCount(buffer);
        List<OfferSnapshot> offers = new ArrayList<>(offerCount);
        for (int index = 0; index < offerCount; index++) {
            offers.add(readOfferSnapshot(buffer));
        }
        return new VillageTradeBrowserEntry(
                villager,
                displayName,
                professionId,
                villagerLevel,
                distanceBlocks,
                busy,
                remoteTradingDisabled,
                pathfindToPlayerEnabled,
                stuckLongRangeTradeAllowed,
                stuckLongRangeTradeProbeEnabled,
                enRouteToViewer,
                offers
        );
    }

    /**
     * Writes the scalar cycle fields, then a presence flag for the optional last stop, then nine
     * nearest-match progress fields. nearestMatch() is dereferenced without a null check, so the
     * state handed in must always carry one.
     */
    private static void writeCycleViewState(class_2540 buffer, CycleViewState cycleViewState) {
        writeVillagerTarget(buffer, cycleViewState.villager());
        buffer.method_52964(cycleViewState.active());
        buffer.method_53002(cycleViewState.rerollsUsed());
        buffer.method_52974(cycleViewState.elapsedTicks());
        buffer.method_53002(cycleViewState.tickDelay());
        buffer.method_52964(cycleViewState.dynamicRerollsPerTick());
        buffer.method_53002(cycleViewState.rerollsPerTick());
        buffer.method_53002(cycleViewState.maxRerolls());
        buffer.method_52974(cycleViewState.maxDurationTicks());
        // The status is sent by constant name and parsed back with valueOf.
        buffer.method_10814(cycleViewState.status().name());
        buffer.method_52964(cycleViewState.tradeViewSyncDeferred());
        // Tells the reader whether a stop-state block follows. When lastStop is null, only this
        // false flag is written.
        buffer.method_52964(cycleViewState.lastStop() != null);
        if (cycleViewState.lastStop() != null) {
            writeCycleStopState(buffer, cycleViewState.lastStop());
        }

        buffer.method_52964(cycleViewState.nearestMatch().rollbackEnabled());
        buffer.method_52964(cycleViewState.nearestMatch().candidateStored());
        buffer.method_52964(cycleViewState.nearestMatch().rollbackAvailable());
        // The two scores are doubles, read back with readDouble. They sit between the three flags
        // and the four int counters.
        buffer.method_52940(cycleViewState.nearestMatch().matchedScore());
        buffer.method_52940(cycleViewState.nearestMatch().totalScore());
        buffer.method_53002(cycleViewState.nearestMatch().matchedFields());
        buffer.method_53002(cycleViewState.nearestMatch().totalFields());
        buffer.method_53002(cycleViewState.nearestMatch().matchedConditions());
        buffer.method_53002(cycleViewState.nearestMatch().totalConditions());
    }

    /**
     * Mirrors writeCycleViewState. The status name is parsed with valueOf, so an unknown status
     * throws IllegalArgumentException before the remaining fields are read.
     */
    private static CycleViewState readCycleViewState(class_2540 buffer) {
        VillagerTarget villager = readVillagerTarget(buffer);
        boolean active = buffer.readBoolean();
        int rerollsUsed = buffer.readInt();
        long elapsedTicks = buffer.readLong();
        int tickDelay = buffer.readInt();
        boolean dynamicRerollsPerTick = buffer.readBoolean();
        int rerollsPerTick = buffer.readInt();
        int maxRerolls = buffer.readInt();
        long maxDurationTicks = buffer.readLong();
        CycleViewState.CycleStatus status = CycleViewState.CycleStatus.valueOf(buffer.method_19772());
        boolean tradeViewSyncDeferred = buffer.readBoolean();
        CycleViewState.CycleStopState lastStop = null;
        // lastStop stays null when the presence flag is false, matching a null lastStop on the
        // writing side.
        if (buffer.readBoolean()) {
            lastStop = readCycleStopState(buffer);
        }

        // Argument order is rollbackEnabled, candidateStored, rollbackAvailable, matchedScore,
        // totalScore, then matched and total fields, then matched and total conditions, exactly as
        // written.
        CycleViewState.NearestMatchProgress nearestMatch = new CycleViewState.NearestMatchProgress(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt()
        );

        return new CycleViewState(
                villager,
                active,
                rerollsUsed,
                elapsedTicks,
                tickDelay,
                dynamicRerollsPerTick,
                rerollsPerTick,
                maxRerolls,
                maxDurationTicks,
                status,
                tradeViewSyncDeferred,
                lastStop,
                nearestMatch
        );
    }

    /**
     * The reason name and UI message are always written. The match snapshot is optional and
     * announced by a boolean; if present, its locked flag, row index, tier and slot in tier
     * follow.
     */
    private static void writeCycleStopState(class_2540 buffer, CycleViewState.CycleStopState stopState) {
        buffer.method_10814(stopState.reason().name());
        buffer.method_10814(stopState.uiMessage());
        buffer.method_52964(stopState.match() != null);
        if (stopState.match() != null) {
            buffer.method_52964(stopState.match().lockedOffer());
            buffer.method_53002(stopState.match().absoluteRowIndex());
            buffer.method_53002(stopState.match().tier());
            buffer.method_53002(stopState.match().slotInTier());
        }
    }

    /**
     * Returns a stop state whose match is null when no snapshot was sent. Example: a stop with no
     * match costs two strings plus one false flag.
     */
    private static CycleViewState.CycleStopState readCycleStopState(class_2540 buffer) {
        CycleViewState.CycleStopReason reason = CycleViewState.CycleStopReason.valueOf(buffer.method_19772());
        String uiMessage = buffer.method_19772();
        CycleViewState.MatchSnapshot match = null;
        if (buffer.readBoolean()) {
            match = new CycleViewState.MatchSnapshot(
                    buffer.readBoolean(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()
            );
        }
        return new CycleViewState.CycleStopState(reason, uiMessage, match);
    }

    /**
     * Writes the target, two flags and four description strings, then the available actions as a
     * count followed by each constant's name.
     */
    private static void writePoiDebugStateModel(class_2540 buffer, PoiDebugState poiDebugState) {
        writeVillagerTarget(buffer, poiDebugState.villager());
        buffer.method_52964(poiDebugState.hasValidJobSite());
        buffer.method_52964(poiDebugState.workstationMatchesProfession());
        buffer.method_10814(poiDebugState.workstationOwnerDescription());
        buffer.method_10814(poiDebugState.linkedBedDescription());
        buffer.method_10814(poiDebugState.restockFailureReason());
        buffer.method_10814(poiDebugState.professionDebugText());
        // This count-then-names form has the same shape writeStringList produces, but it is
        // written inline from the enum constants.
        buffer.method_53002(poiDebugState.availableActions().size());
        for (PoiDebugState.PoiAction action : poiDebugState.availableActions()) {
            buffer.method_10814(action.name());
        }
    }

    /**
     * Each action name is turned back into an enum constant as it is read, so one unknown name
     * aborts the whole decode with IllegalArgumentException.
     */
    private static PoiDebugState readPoiDebugStateModel(class_2540 buffer) {
        VillagerTarget villager = readVillagerTarget(buffer);
        boolean hasValidJobSite = buffer.readBoolean();
        boolean workstationMatchesProfession = buffer.readBoolean();
        String workstationOwnerDescription = buffer.method_19772();
        String linkedBedDescription = buffer.method_19772();
        String restockFailureReason = buffer.method_19772();
        String professionDebugText = buffer.method_19772();
        int actionCount = readElementCount(buffer);
        List<PoiDebugState.PoiAction> actions = new ArrayList<>(actionCount);
        for (int index = 0; index < actionCount; index++) {
            actions.add(PoiDebugState.PoiAction.valueOf(buffer.method_19772()));
        }
        return new PoiDebugState(
                villager,
                hasValidJobSite,
                workstationMatchesProfession,
                workstationOwnerDescription,
                linkedBedDescription,
                restockFailureReason,
                professionDebugText,
                actions
        );
    }

    /**
     * Mixes scalars, four string lists and a counted list of item stack snapshots. The two action
     * flags at the end are read as the last constructor arguments, after every list.
     */
    private static void writeVillagerInfoStateModel(class_2540 buffer, VillagerInfoState villagerInfoState) {
        writeVillagerTarget(buffer, villagerInfoState.villager());
        buffer.method_52964(villagerInfoState.willingToBreed());
        // The cooldown, growth and restock times are sent as longs and read back with readLong.
        buffer.method_52974(villagerInfoState.breedingCooldownSeconds());
        buffer.method_52974(villagerInfoState.babyGrowthSeconds());
        writeStringList(buffer, villagerInfoState.missingBreedingRequirements());
        buffer.method_52964(villagerInfoState.canWorkAtWorkstation());
        buffer.method_10814(villagerInfoState.workstationStatus());
        buffer.method_52974(villagerInfoState.restockTimerSeconds());
        buffer.method_10814(villagerInfoState.restockStatus());
        writeStringList(buffer, villagerInfoState.ironGolemInfoLines());
        buffer.method_53002(villagerInfoState.playerReputation());
        writeStringList(buffer, villagerInfoState.playerGossipLines());
        writeStringList(buffer, villagerInfoState.pricingBreakdownLines());
        // The inventory is written as a counted list of item snapshots, each in the fixed
        // four-field layout.
        buffer.method_53002(villagerInfoState.inventorySlots().size());
        for (ItemStackSnapshot stackSnapshot : villagerInfoState.inventorySlots()) {
            writeItemStackSnapshot(buffer, stackSnapshot);
        }
        buffer.method_52964(villagerInfoState.emptyInventoryActionEnabled());
        buffer.method_52964(villagerInfoState.pickupActionEnabled());
    }

    /**
     * Reads in write order. The final two readBoolean calls are constructor arguments and run
     * last, after the inventory loop, yielding emptyInventoryActionEnabled and then
     * pickupActionEnabled.
     */
    private static VillagerInfoState readVillagerInfoStateModel(class_2540 buffer) {
        VillagerTarget villager = readVillagerTarget(buffer);
        boolean willingToBreed = buffer.readBoolean();
        long breedingCooldownSeconds = buffer.readLong();
        long babyGrowthSeconds = buffer.readLong();
        List<String> missingBreedingRequirements = readStringList(buffer);
        boolean canWorkAtWorkstation = buffer.readBoolean();
        String workstationStatus = buffer.method_19772();
        long restockTimerSeconds = buffer.readLong();
        String restockStatus = buffer.method_19772();
        List<String> ironGolemInfoLines = readStringList(buffer);
        int playerReputation = buffer.readInt();
        List<String> playerGossipLines = readStringList(buffer);
        List<String> pricingBreakdownLines = readStringList(buffer);
        int inventorySlotCount = readElementCount(buffer);
        List<ItemStackSnapshot> inventorySlots = new ArrayList<>(inventorySlotCount);
        for (int index = 0; index < inventorySlotCount; index++) {
            inventorySlots.add(readItemStackSnapshot(buffer));
        }
        return new VillagerInfoState(
                villager,
                willingToBreed,
                breedingCooldownSeconds,
                babyGrowthSeconds,
                missingBreedingRequirements,
                canWorkAtWorkstation,
                workstationStatus,
                restockTimerSeconds,
                restockStatus,
                ironGolemInfoLines,
                playerReputation,
                playerGossipLines,
                pricingBreakdownLines,
                inventorySlots,
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    /**
     * An offer is its metadata, three item stack snapshots (sell, first buy, second buy), a
     * counted list of enchantment id and level pairs, then base price, out-of-stock flag and
     * merchant XP. All three stacks are dereferenced and written, so an absent second buy item
     * arrives as a snapshot, not null.
     */
    private static void writeOfferSnapshot(class_2540 buffer, OfferSnapshot offer) {
        writeOfferMeta(buffer, offer.meta());
        writeItemStackSnapshot(buffer, offer.sellItem());
        writeItemStackSnapshot(buffer, offer.firstBuyItem());
        writeItemStackSnapshot(buffer, offer.secondBuyItem());
        // Enchantments are written inline as id string then level int, preceded by their count.
        buffer.method_53002(offer.sellItemEnchantments().size());
        for (EnchantmentSnapshot enchantment : offer.sellItemEnchantments()) {
            buffer.method_10814(enchantment.enchantmentId());
            buffer.method_53002(enchantment.level());
        }
        buffer.method_53002(offer.basePrice());
        buffer.method_52964(offer.outOfStock());
        buffer.method_53002(offer.merchantXp());
    }

    /**
     * Reads the meta, the three stacks and the enchantments into locals. The last three scalars
     * are read inside the constructor call, after the enchantment loop.
     */
    private static OfferSnapshot readOfferSnapshot(class_2540 buffer) {
        OfferMeta meta = readOfferMeta(buffer);
        ItemStackSnapshot sellItem = readItemStackSnapshot(buffer);
        ItemStackSnapshot firstBuyItem = readItemStackSnapshot(buffer);
        ItemStackSnapshot secondBuyItem = readItemStackSnapshot(buffer);
        int enchantmentCount = readElementCount(buffer);
        List<EnchantmentSnapshot> enchantments = new ArrayList<>(enchantmentCount);
        for (int index = 0; index < enchantmentCount; index++) {
            // Within each pair the id string is read before the level int, because constructor
            // arguments are evaluated left to right.
            enchantments.add(new EnchantmentSnapshot(buffer.method_19772(), buffer.readInt()));
        }
        return new OfferSnapshot(
                meta,
                sellItem,
                firstBuyItem,
                secondBuyItem,
                enchantments,
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.readInt()
        );
    }

    /**
     * Writes visibility by enum name, then row index, tier and slot within tier as ints, matching
     * the order readOfferMeta passes them to OfferMeta.
     */
    private static void writeOfferMeta(class_2540 buffer, OfferMeta meta) {
        buffer.method_10814(meta.visibility().name());
        buffer.method_53002(meta.absoluteRowIndex());
        buffer.method_53002(meta.tier());
        buffer.method_53002(meta.slotInTier());
    }

    private static OfferMeta readOfferMeta(class_2540 buffer) {
        return new OfferMeta(
                OfferVisibility.valueOf(buffer.method_19772()),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt()
        );
    }

    /**
     * Item id, count, empty flag and serialized NBT string are written whatever the empty flag
     * says, so an empty stack costs the same four fields as a full one.
     */
    private static void writeItemStackSnapshot(class_2540 buffer, ItemStackSnapshot snapshot) {
        buffer.method_10814(snapshot.itemId());
        buffer.method_53002(snapshot.count());
        buffer.method_52964(snapshot.empty());
        buffer.method_10814(snapshot.serializedStackNbt());
    }

    /**
     * The four reads match the writer: string, int, boolean, string.
     */
    private static ItemStackSnapshot readItemStackSnapshot(class_2540 buffer) {
        return new ItemStackSnapshot(
                buffer.method_19772(),
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.method_19772()
        );
    }

    /**
     * Writes the count as an int, then each string; readStringList validates that count when
     * reading.
     */
    private static void writeStringList(class_2540 buffer, List<String> values) {
        buffer.method_53002(values.size());
        for (String value : values) {
            buffer.method_10814(value);
        }
    }

    /**
     * An empty list decodes from a count of zero without reading any strings.
     */
    private static List<String> readStringList(class_2540 buffer) {
        int count = readElementCount(buffer);
        List<String> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(buffer.method_19772());
        }
        return values;
    }

    /**
     * Guards every counted list: a negative count, or one larger than the unread bytes, throws
     * IllegalArgumentException. Example: with 10 bytes left, a count of 12 is rejected, while a
     * count of 0 always passes. This also caps the capacity that callers preallocate for their
     * ArrayList.
     */
    private static int readElementCount(class_2540 buffer) {
        int count = buffer.readInt();
        if (count < 0 || count > buffer.readableBytes()) {
            throw new IllegalArgumentException("Invalid element count: " + count);
        }
        return count;
    }
}
