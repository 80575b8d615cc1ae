/*
 * Runs the client side of a villager locate query: it validates and normalizes the query, sends a
 * numbered request, accepts only the matching reply, and keeps the returned villagers in a shared
 * map for a limited number of game ticks. requestLocate sends the request, and applyLocateResult
 * handles the server's answer. tick expires or drops the results, and shouldForceGlow is asked per
 * entity whether it belongs to the current result. All state is static, so there is one active
 * query per client, and a new request always clears the previous highlights first.
 */
package art.arcane.pepsied.villagerordinance.client.locate;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.config.ClientConfigModel;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.payload.c2s.C2SLocateVillagersByEnchantmentPayload;
import art.arcane.pepsied.villagerordinance.network.payload.s2c.S2CLocateVillagersByEnchantmentPayload;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_492;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class VillagerLocateClientController {
    /**
     * Keyed by villager UUID; insertion order follows the server's result list.
     */
    private static final Map<UUID, VillagerTarget> ACTIVE_TARGETS = new LinkedHashMap<>();

    /**
     * Long.MIN_VALUE means no request is awaited; real ids start at 1 and only grow, so they never
     * match it.
     */
    private static long pendingRequestId = Long.MIN_VALUE;
    private static long nextRequestId = 1L;
    /**
     * Game time at which highlights stop, set only when a result is stored.
     */
    private static long expireGameTime = Long.MIN_VALUE;
    private static String activeQueryId = "";

    private VillagerLocateClientController() {
    }

    /**
     * Returns 1 when a request was sent and 0 on failure, after reporting the failure through
     * feedbackSink.
     */
    public static int requestLocate(VillagerLocateQueryType queryType, String rawQueryId, ClientPacketSender packetSender, FeedbackSink feedbackSink) {
        Objects.requireNonNull(queryType, "queryType");
        Objects.requireNonNull(packetSender, "packetSender");
        Objects.requireNonNull(feedbackSink, "feedbackSink");

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            feedbackSink.error(class_2561.method_43471("command.villager_ordinance.locate.no_world"));
            return 0;
        }

        Optional<String> queryId = normalizedQueryId(queryType, rawQueryId);
        if (queryId.isEmpty()) {
            feedbackSink.error(class_2561.method_43469(invalidQueryTranslationKey(queryType), rawQueryId));
            return 0;
        }

        // Old highlights are dropped before sending, so stale glows never mix with the new search.
        clear(minecraft);
        // Read sanitized so the distance sent and the distance reported match.
        ClientConfigModel.LocateCommandConfig locateConfig = VillagerOrdinanceConfigState.client().locateCommand().sanitized();
        long requestId = nextRequestId++;
        // Only the reply carrying this id is accepted later; an earlier request still in flight is
        // thereby orphaned.
        pendingRequestId = requestId;
        packetSender.send(new C2SLocateVillagersByEnchantmentPayload(queryType, queryId.get(), locateConfig.locateDistanceBlocks(), requestId));
        feedbackSink.feedback(class_2561.method_43469(
                "command.villager_ordinance.locate.searching",
                queryId.get(),
                locateConfig.locateDistanceBlocks()
        ));
        return 1;
    }

    public static void applyLocateResult(S2CLocateVillagersByEnchantmentPayload payload) {
        Objects.requireNonNull(payload, "payload");

        class_310 minecraft = class_310.method_1551();
        // Replies to superseded or unknown requests, or arriving with no world loaded, are
        // silently ignored.
        if (payload.requestId() != pendingRequestId || minecraft.field_1724 == null || minecraft.field_1687 == null) {
            return;
        }

        // Consumes the pending id so a duplicate reply cannot be applied twice.
        pendingRequestId = Long.MIN_VALUE;
        clear(minecraft);

        if (!payload.allowed()) {
            minecraft.field_1724.method_43496(class_2561.method_43471("command.villager_ordinance.locate.disabled"));
            return;
        }

        if (payload.matchingVillagers().isEmpty()) {
            minecraft.field_1724.method_43496(class_2561.method_43469(
                    "command.villager_ordinance.locate.none",
                    payload.queryId()
            ));
            return;
        }

        for (VillagerTarget target : payload.matchingVillagers()) {
            ACTIVE_TARGETS.put(target.villagerUuid(), target);
        }
        activeQueryId = payload.queryId();
        // Seconds are turned into game ticks at 20 per second, e.g. 10 seconds at game time 1000
        // expires at 1200.
        expireGameTime = minecraft.field_1687.method_8510()
                + (VillagerOrdinanceConfigState.client().locateCommand().sanitized().glowDurationSeconds() * 20L);
        minecraft.field_1724.method_43496(class_2561.method_43469(
                "command.villager_ordinance.locate.found",
                payload.matchingVillagers().size(),
                payload.queryId(),
                VillagerOrdinanceConfigState.client().locateCommand().sanitized().glowDurationSeconds()
        ));
    }

    /**
     * Called every client tick; leaving the world discards both the results and any awaited reply.
     */
    public static void tick(class_310 minecraft) {
        Objects.requireNonNull(minecraft, "minecraft");
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            clear(minecraft);
            pendingRequestId = Long.MIN_VALUE;
            return;
        }

        if (ACTIVE_TARGETS.isEmpty()) {
            return;
        }

        // Highlights end early when a class_492 screen is open, or once game time reaches the
        // expiry.
        if (minecraft.field_1755 instanceof class_492 || minecraft.field_1687.method_8510() >= expireGameTime) {
            clear(minecraft);
        }
    }

    /**
     * Does not touch pendingRequestId, so an awaited reply can still arrive after a clear.
     */
    public static void clear(class_310 minecraft) {
        ACTIVE_TARGETS.clear();
        expireGameTime = Long.MIN_VALUE;
        activeQueryId = "";
    }

    public static boolean shouldForceGlow(class_1297 entity) {
        Objects.requireNonNull(entity, "entity");
        VillagerTarget target = ACTIVE_TARGETS.get(entity.method_5667());
        // Both the UUID and the numeric entity id must match the stored target, so another entity
        // instance that shares the UUID is not lit.
        return target != null && target.entityId() == entity.method_5628();
    }

    /**
     * Null becomes empty; input is trimmed and lowercased, and a bare path gets the minecraft
     * namespace, e.g. " Sharpness " becomes "minecraft:sharpness"; the id must then exist in the
     * registry for the query type.
     */
    private static Optional<String> normalizedQueryId(VillagerLocateQueryType queryType, String rawQueryId) {
        String trimmed = Objects.requireNonNullElse(rawQueryId, "").trim().toLowerCase(Locale.ROOT);
        if (trimmed.isBlank()) {
            return Optional.empty();
        }

        class_2960 resourceLocation = class_2960.method_12829(trimmed.contains(":") ? trimmed : "minecraft:" + trimmed);
        // Parsing returns null for characters a resource location does not allow.
        if (resourceLocation == null) {
            return Optional.empty();
        }

        boolean valid = switch (queryType) {
            case ENCHANTMENT -> Minecraft12111Compat.isRegisteredEnchantmentId(resourceLocation);
            case ITEM, SELL_ITEM, FIRST_BUY_ITEM, SECOND_BUY_ITEM -> class_7923.field_41178.method_10250(resourceLocation);
            case PROFESSION -> class_7923.field_41195.method_10250(resourceLocation);
        };
        if (!valid) {
            return Optional.empty();
        }

        // Returns the canonical namespace:path form, which is what gets sent and shown.
        return Optional.of(resourceLocation.toString());
    }

    private static String invalidQueryTranslationKey(VillagerLocateQueryType queryType) {
        return switch (queryType) {
            case ENCHANTMENT -> "command.villager_ordinance.locate.invalid_enchantment";
            case ITEM, SELL_ITEM, FIRST_BUY_ITEM, SECOND_BUY_ITEM -> "command.villager_ordinance.locate.invalid_item";
            case PROFESSION -> "command.villager_ordinance.locate.invalid_profession";
        };
    }

    /**
     * Lets the caller route messages; error falls back to feedback, so a sink with one channel
     * still shows failures.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface FeedbackSink {
        void feedback(class_2561 message);

        default void error(class_2561 message) {
            feedback(message);
        }
    }
}
