/*
 * Connects the shared villager logic to Fabric's server-side events. onInitialize first runs five
 * setup steps in a fixed order: install the platform bridge, load server config, register items,
 * run common init, then register packet receivers. After that it subscribes lambdas to entity load
 * and unload, damage, death, entity use, tick and lifecycle events. Each lambda filters by entity
 * type with instanceof and hands the entity to static helpers, mostly
 * VillagerOrdinancePacketHandlers. Server runtime is loaded on SERVER_STARTED, ticked at each
 * END_SERVER_TICK, saved on SERVER_STOPPING and cleared on SERVER_STOPPED.
 */
package art.arcane.pepsied.villagerordinance.fabric;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceNetworking;
import art.arcane.pepsied.villagerordinance.network.VillagerOrdinancePacketHandlers;
import art.arcane.pepsied.villagerordinance.platform.PlatformServices;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerBerryBushImmunityPolicy;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerLeadHandler;
import art.arcane.pepsied.villagerordinance.villager.hook.ZombieVillagerSpawnHandler;
import art.arcane.pepsied.villagerordinance.villager.hook.ZombieVillagerWeaknessBypassHandler;
import art.arcane.pepsied.villagerordinance.villager.nitwit.NitwitPolicyHook;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;

public final class VillagerOrdinanceFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Installed ahead of config, items and common init, so any of those that go through
        // PlatformServices already see the Fabric bridge.
        PlatformServices.installPlatformBridge(new FabricPlatformBridge());
        VillagerOrdinanceConfigFiles.loadServerConfig();
        // Registration publishes the item to VillagerOrdinanceItems before
        // VillagerOrdinance.init() runs.
        VillagerOrdinanceFabricItems.register();
        VillagerOrdinance.init();
        FabricVillagerOrdinanceNetworking.registerServerReceivers();

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof net.minecraft.class_1642 zombie) {
                // normalizeFreshSpawnCandidate may hand back a different instance. When it does,
                // this load is dropped. Only the unchanged instance goes on, and it reaches
                // handleZombieVillagerLoad only if it is also a class_1641.
                net.minecraft.class_1642 normalizedZombie = ZombieVillagerSpawnHandler.normalizeFreshSpawnCandidate(zombie);
                if (normalizedZombie != zombie) {
                    return;
                }
                if (normalizedZombie instanceof net.minecraft.class_1641 zombieVillager) {
                    VillagerOrdinancePacketHandlers.handleZombieVillagerLoad(zombieVillager);
                }
                return;
            }
            if (entity instanceof net.minecraft.class_1646 villager) {
                // Villager loads are tagged CHUNK_OR_ENTITY_LOAD, with both boolean flags off.
                VillagerOrdinancePacketHandlers.handleVillagerLoad(
                    villager,
                    NitwitPolicyHook.CHUNK_OR_ENTITY_LOAD,
                    false,
                    false
                );
                return;
            }
            if (entity instanceof net.minecraft.class_3989 wanderingTrader) {
                VillagerOrdinancePacketHandlers.handleWanderingTraderLoad(wanderingTrader);
            }
        });
        // The checks run in this order, so an entity matching more than one of these types only
        // reaches the first matching unload handler.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof net.minecraft.class_1646 villager) {
                VillagerOrdinancePacketHandlers.handleVillagerUnload(villager);
            } else if (entity instanceof net.minecraft.class_3989 wanderingTrader) {
                VillagerOrdinancePacketHandlers.handleWanderingTraderUnload(wanderingTrader);
            } else if (entity instanceof net.minecraft.class_1641 zombieVillager) {
                VillagerOrdinancePacketHandlers.handleZombieVillagerUnload(zombieVillager);
            }
        });
        // Returning false from ALLOW_DAMAGE cancels the damage. Entities other than class_1646 are
        // always allowed. The policy is rebuilt from the current gameplay config on every event,
        // so config changes apply to the next hit.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, damageSource, damageAmount) -> {
            if (!(entity instanceof net.minecraft.class_1646)) {
                return true;
            }

            VillagerBerryBushImmunityPolicy immunityPolicy =
                VillagerBerryBushImmunityPolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
            return !immunityPolicy.blocks(damageSource);
        });
        // Returning false from ALLOW_DEATH cancels the death. The villager dies normally unless
        // the attacker from method_5529() is a class_1642 and the fatal-attack handler returns a
        // non-empty result.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            if (!(entity instanceof net.minecraft.class_1646 villager)) {
                return true;
            }

            net.minecraft.class_1297 attacker = damageSource.method_5529();
            if (!(attacker instanceof net.minecraft.class_1642 zombie)) {
                return true;
            }

            return VillagerOrdinancePacketHandlers.handleVillagerFatalZombieAttack(villager, zombie).isEmpty();
        });
        // When method_8608() is true, the should* predicates only decide between field_21466 and
        // field_5811 without acting. Otherwise the try* methods do the work and supply the result.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (entity instanceof net.minecraft.class_1641 zombieVillager) {
                if (world.method_8608()) {
                    return ZombieVillagerWeaknessBypassHandler.shouldInterceptCureWithoutWeakness(
                        player,
                        hand,
                        zombieVillager
                    ) ? net.minecraft.class_1269.field_21466 : net.minecraft.class_1269.field_5811;
                }
                return ZombieVillagerWeaknessBypassHandler.tryCureWithoutWeakness(player, hand, zombieVillager);
            }
            if (entity instanceof net.minecraft.class_1646 villager) {
                if (world.method_8608()) {
                    return VillagerLeadHandler.shouldInterceptLeadUse(player, hand, villager)
                        ? net.minecraft.class_1269.field_21466
                        : net.minecraft.class_1269.field_5811;
                }
                net.minecraft.class_1269 leadResult = VillagerLeadHandler.tryLeadVillager(player, hand, villager);
                // A lead result for which method_23665() is true wins. Only when it is false does
                // the click fall through to the general villager interaction.
                if (leadResult.method_23665()) {
                    return leadResult;
                }
                return VillagerOrdinancePacketHandlers.handleVillagerInteraction(
                    (net.minecraft.class_3222) player,
                    hand,
                    villager,
                    FabricVillagerOrdinanceNetworking::sendToPlayer
                );
            }
            return net.minecraft.class_1269.field_5811;
        });
        ServerLifecycleEvents.SERVER_STARTED.register(VillagerOrdinancePacketHandlers::loadServerRuntime);
        // The player-send callback is passed on every tick, so tickServer can push packets without
        // holding the networking class itself.
        ServerTickEvents.END_SERVER_TICK.register(server ->
            VillagerOrdinancePacketHandlers.tickServer(server, FabricVillagerOrdinanceNetworking::sendToPlayer)
        );
        // The save runs while the server is stopping; clearing waits for SERVER_STOPPED, so the
        // save still sees the runtime.
        ServerLifecycleEvents.SERVER_STOPPING.register(VillagerOrdinancePacketHandlers::saveServerRuntime);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> VillagerOrdinancePacketHandlers.clearServerRuntime());
    }
}
