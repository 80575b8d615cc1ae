/*
 * Drives the mod's per-tick client behaviour. Each tick it hot-reloads client config, ticks the
 * locate controller and remembers the villager most recently under the crosshair. It also opens
 * the trade browser on its key binding and swaps an opened merchant screen for the mod's own
 * merchant screen. The villager bound to that screen comes from resolveMerchantTarget, which
 * prefers a pending prepared open from the sync state when its container id matches and otherwise
 * uses the cached crosshair target. State lives partly in this instance and partly in the static
 * sync state, and clear() resets both whenever the player or world is gone.
 */
package art.arcane.pepsied.villagerordinance.client;

import art.arcane.pepsied.villagerordinance.client.input.VillagerOrdinanceKeyBindings;
import art.arcane.pepsied.villagerordinance.client.locate.VillagerLocateClientController;
import art.arcane.pepsied.villagerordinance.client.screen.VillagerOrdinanceMerchantScreen;
import art.arcane.pepsied.villagerordinance.client.village.VillageTradeBrowserClientController;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.network.client.ClientPacketSender;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;

import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1646;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_492;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceClientRuntime {
    /**
     * Age limit for the cached crosshair target, in world ticks. A target recorded at tick 1000 is
     * still usable at 1040 but not at 1041.
     */
    private static final long TARGET_CACHE_TICKS = 40L;
    /**
     * Wall-clock limit for a prepared merchant open; older entries are dropped in favour of the
     * cached target.
     */
    private static final long PREPARED_MERCHANT_OPEN_TIMEOUT_MILLIS = 3000L;

    private VillagerTarget lastVillagerTarget;
    private long lastVillagerTargetTick = Long.MIN_VALUE;

    public void tick(class_310 minecraft, ClientPacketSender packetSender) {
        VillagerOrdinanceConfigFiles.hotReloadClientConfigIfNeeded();
        // Without a player and a world nothing can be targeted, so all cached and synced state is
        // dropped on each tick until both exist.
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            clear();
            return;
        }

        VillagerLocateClientController.tick(minecraft);
        // Tracking runs before the screen checks, so a merchant screen that opens this tick can
        // use the villager just looked at.
        trackVillagerTarget(minecraft);

        // The browser opens only when no other screen is up. Returning here keeps the merchant
        // handling below from running in the same tick.
        if (minecraft.field_1755 == null && VillagerOrdinanceKeyBindings.toggleOverlay().method_1436()) {
            VillageTradeBrowserClientController.open(minecraft, packetSender);
            return;
        }

        // This check comes before the generic merchant branch, so the replacement screen never
        // reaches that branch. Its prepared open has already been used, so it is cleared.
        if (minecraft.field_1755 instanceof VillagerOrdinanceMerchantScreen) {
            VillagerOrdinanceClientSyncState.clearPreparedMerchantOpen();
            return;
        }

        if (minecraft.field_1755 instanceof class_492) {
            // Any merchant screen, replaced or not, clears the locate controller.
            VillagerLocateClientController.clear(minecraft);
        }

        // The open screen's own objects and the player's inventory are reused for the replacement,
        // but only when a target resolves; otherwise the screen stays as it is.
        if (minecraft.field_1755 instanceof class_492 merchantScreen) {
            merchantTargetForOpenScreen(minecraft, merchantScreen)
                    .ifPresent(target -> minecraft.method_1507(new VillagerOrdinanceMerchantScreen(
                            merchantScreen.method_17577(),
                            minecraft.field_1724.method_31548(),
                            merchantScreen.method_25440(),
                            target,
                            packetSender
                    )));
            return;
        }

        // With no merchant screen open, any pending prepared open and the remote validity override
        // are stale, so both are cleared.
        VillagerOrdinanceClientSyncState.clearPreparedMerchantOpen();
        VillagerOrdinanceClientSyncState.clearRemoteMerchantValidityOverride();
    }

    public void clear() {
        lastVillagerTarget = null;
        lastVillagerTargetTick = Long.MIN_VALUE;
        VillagerOrdinanceClientSyncState.clear();
        // Uses the global client instance because clear() receives no client argument.
        VillagerLocateClientController.clear(class_310.method_1551());
    }

    private void trackVillagerTarget(class_310 minecraft) {
        // The target is updated only while the crosshair is on a villager entity. Looking away
        // keeps the old target, which then ages out through TARGET_CACHE_TICKS.
        if (minecraft.field_1765 instanceof class_3966 entityHitResult
                && entityHitResult.method_17783() == class_239.class_240.field_1331
                && entityHitResult.method_17782() instanceof class_1646 villager) {
            lastVillagerTarget = new VillagerTarget(
                    villager.method_5667(),
                    villager.method_5628(),
                    new VillagerTarget.WorldPosition(
                            villager.method_37908().method_27983().method_29177().toString(),
                            villager.method_24515().method_10263(),
                            villager.method_24515().method_10264(),
                            villager.method_24515().method_10260()
                    )
            );
            // Stamped with world time so recentVillagerTarget can measure the target's age in
            // ticks.
            lastVillagerTargetTick = minecraft.field_1687.method_8510();
        }
    }

    private Optional<VillagerTarget> recentVillagerTarget(class_310 minecraft) {
        if (lastVillagerTarget == null || minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return Optional.empty();
        }

        long elapsed = minecraft.field_1687.method_8510() - lastVillagerTargetTick;
        if (elapsed > TARGET_CACHE_TICKS) {
            return Optional.empty();
        }

        // The entity is looked up again by id because the cached record may name a villager that
        // has since been removed or no longer passes the check below.
        net.minecraft.class_1297 entity = minecraft.field_1687.method_8469(lastVillagerTarget.entityId());
        if (!(entity instanceof class_1646 villager) || !villager.method_5805()) {
            return Optional.empty();
        }

        // A villager beyond 64.0 on this distance measure from the player is not taken as the
        // merchant just opened.
        if (villager.method_5858(minecraft.field_1724) > 64.0d) {
            return Optional.empty();
        }

        return Optional.of(lastVillagerTarget);
    }

    private Optional<VillagerTarget> merchantTargetForOpenScreen(class_310 minecraft, class_492 merchantScreen) {
        MerchantTargetResolution resolution = resolveMerchantTarget(
                merchantScreen.method_17577().field_7763,
                VillagerOrdinanceClientSyncState.preparedMerchantOpen(),
                System.currentTimeMillis(),
                recentVillagerTarget(minecraft)
        );
        // Clearing happens only when the resolution asks for it, so a prepared open meant for a
        // different container survives until its own screen appears.
        if (resolution.clearPreparedOpen()) {
            VillagerOrdinanceClientSyncState.clearPreparedMerchantOpen();
        }
        return resolution.target();
    }

    static MerchantTargetResolution resolveMerchantTarget(
            int containerId,
            Optional<VillagerOrdinanceClientSyncState.PreparedMerchantOpen> preparedOpen,
            long currentTimeMillis,
            Optional<VillagerTarget> recentTarget
    ) {
        Objects.requireNonNull(preparedOpen, "preparedOpen");
        Objects.requireNonNull(recentTarget, "recentTarget");

        // Take a pending open created at 5000 ms. At 8001 ms it has timed out (3001 > 3000), so
        // the recent target is used and the entry is cleared. At 7000 ms a matching container id
        // returns its villager and clears it, while a different id returns empty and keeps the
        // entry.
        if (preparedOpen.isPresent()) {
            VillagerOrdinanceClientSyncState.PreparedMerchantOpen pending = preparedOpen.get();
            if (currentTimeMillis - pending.createdAtMillis() > PREPARED_MERCHANT_OPEN_TIMEOUT_MILLIS) {
                return new MerchantTargetResolution(recentTarget, true);
            }
            if (containerId == pending.containerId()) {
                return new MerchantTargetResolution(Optional.of(pending.villager()), true);
            }
            return MerchantTargetResolution.empty();
        }

        // With no pending open, the cached crosshair target decides and there is nothing to clear.
        return new MerchantTargetResolution(recentTarget, false);
    }

    @Environment(EnvType.CLIENT)
    record MerchantTargetResolution(Optional<VillagerTarget> target, boolean clearPreparedOpen) {
        MerchantTargetResolution {
            Objects.requireNonNull(target, "target");
        }

        static MerchantTargetResolution empty() {
            return new MerchantTargetResolution(Optional.empty(), false);
        }
    }
}
