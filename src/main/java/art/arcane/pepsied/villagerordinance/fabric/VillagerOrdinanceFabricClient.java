/*
 * Sets up the client side. It loads client config, registers the overlay key binding and the
 * packet receivers, and builds a /villagerordinance locate command tree with six query kinds. It
 * also registers the picked-villager item renderer, a villager use callback and a per-tick client
 * runtime. Locate commands and the tick loop both reach the server through
 * FabricVillagerOrdinanceClientNetworking.sendToServer. Command feedback and errors go back to the
 * player through the command source.
 */
package art.arcane.pepsied.villagerordinance.fabric;

import art.arcane.pepsied.villagerordinance.client.VillagerInspectorClientHooks;
import art.arcane.pepsied.villagerordinance.client.VillagerOrdinanceClientRuntime;
import art.arcane.pepsied.villagerordinance.client.input.VillagerOrdinanceKeyBindings;
import art.arcane.pepsied.villagerordinance.client.locate.VillagerLocateClientController;
import art.arcane.pepsied.villagerordinance.client.render.PickedVillagerItemRenderer;
import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigFiles;
import art.arcane.pepsied.villagerordinance.fabric.network.FabricVillagerOrdinanceClientNetworking;
import art.arcane.pepsied.villagerordinance.item.VillagerOrdinanceItems;
import art.arcane.pepsied.villagerordinance.network.model.VillagerLocateQueryType;
import art.arcane.pepsied.villagerordinance.villager.hook.VillagerLeadHandler;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1646;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class VillagerOrdinanceFabricClient implements ClientModInitializer {
    /**
     * One shared runtime instance is fed every client tick, so any state it keeps lasts across
     * ticks for the whole client session.
     */
    private static final VillagerOrdinanceClientRuntime CLIENT_RUNTIME = new VillagerOrdinanceClientRuntime();

    @Override
    public void onInitializeClient() {
        VillagerOrdinanceConfigFiles.loadClientConfig();
        KeyBindingHelper.registerKeyBinding(VillagerOrdinanceKeyBindings.toggleOverlay());
        FabricVillagerOrdinanceClientNetworking.registerClientReceivers();
        // Each subcommand differs only in its literal, its VillagerLocateQueryType and its
        // suggestion ids. item, sell, firstbuy and secondbuy all suggest keys of
        // class_7923.field_41178. profession uses class_7923.field_41195, and enchantment uses the
        // compat helper.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(
                ClientCommandManager.literal("villagerordinance")
                    .then(ClientCommandManager.literal("locate")
                        .then(locateArgument(
                            "enchantment",
                            VillagerLocateQueryType.ENCHANTMENT,
                            Minecraft12111Compat.registeredEnchantmentIds()
                        ))
                        .then(locateArgument(
                            "item",
                            VillagerLocateQueryType.ITEM,
                            class_7923.field_41178.method_10235()
                        ))
                        .then(locateArgument(
                            "sell",
                            VillagerLocateQueryType.SELL_ITEM,
                            class_7923.field_41178.method_10235()
                        ))
                        .then(locateArgument(
                            "firstbuy",
                            VillagerLocateQueryType.FIRST_BUY_ITEM,
                            class_7923.field_41178.method_10235()
                        ))
                        .then(locateArgument(
                            "secondbuy",
                            VillagerLocateQueryType.SECOND_BUY_ITEM,
                            class_7923.field_41178.method_10235()
                        ))
                        .then(locateArgument(
                            "profession",
                            VillagerLocateQueryType.PROFESSION,
                            class_7923.field_41195.method_10235()
                        )))
            )
        );
        BuiltinItemRendererRegistry.INSTANCE.register(VillagerOrdinanceItems.pickedVillager(), PickedVillagerItemRenderer::render);
        // This callback only acts on a class_1646 while method_8608() is true; anything else gets
        // field_5811.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!(entity instanceof class_1646 villager) || !world.method_8608()) {
                return net.minecraft.class_1269.field_5811;
            }
            // A use that the lead handler would intercept yields field_5811 here, so lead handling
            // takes priority over the inspector hook.
            if (VillagerLeadHandler.shouldInterceptLeadUse(player, hand, villager)) {
                return net.minecraft.class_1269.field_5811;
            }
            return VillagerInspectorClientHooks.maybeConsumeSpecialUse(player, hand, villager);
        });
        // Runs after each client tick and gives the runtime the server-send callback.
        ClientTickEvents.END_CLIENT_TICK.register(client -> CLIENT_RUNTIME.tick(
            client,
            FabricVillagerOrdinanceClientNetworking::sendToServer
        ));
    }

    /**
     * Builds "<literal> <query>": query is parsed by class_2232.method_9441() and suggested from
     * the given Iterable, which is read again for each suggestion request. Running the command
     * passes the parsed class_2960's toString() and the query type to requestLocate. Its int
     * result becomes the command result. The anonymous FeedbackSink routes feedback to
     * sendFeedback and errors to sendError on the same command source.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> locateArgument(
        String literal,
        VillagerLocateQueryType queryType,
        Iterable<class_2960> suggestions
    ) {
        return ClientCommandManager.literal(literal)
            .then(ClientCommandManager.argument("query", class_2232.method_9441())
                .suggests((context, builder) -> class_2172.method_9270(suggestions, builder))
                .executes(context -> VillagerLocateClientController.requestLocate(
                    queryType,
                    context.getArgument("query", class_2960.class).toString(),
                    FabricVillagerOrdinanceClientNetworking::sendToServer,
                    new VillagerLocateClientController.FeedbackSink() {
                        @Override
                        public void feedback(class_2561 message) {
                            context.getSource().sendFeedback(message);
                        }

                        @Override
                        public void error(class_2561 message) {
                            context.getSource().sendError(message);
                        }
                    }
                )));
    }
}
