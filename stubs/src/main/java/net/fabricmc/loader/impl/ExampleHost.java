// Stand-in host: a short example of what Fabric Loader and the game do to start this mod. It reads
// fabric.mod.json, creates and calls the entrypoints, runs a stand-in server and client, and stops.
// Tests drive the same host.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1728;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_3854;
import net.minecraft.class_3966;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_437;
import net.minecraft.class_492;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7477;
import net.minecraft.server.MinecraftServer;

public final class ExampleHost {
    private static Object[] entrypoints;

    public final Path runDir;
    public final MinecraftServer server;
    public final class_3218 world;
    public final class_3222 player;
    public final class_310 client;
    public final List<class_1646> villagers = new ArrayList<>();

    /** Loads the mod once per JVM, then starts a server with one world, a few villagers and one joined player. */
    public ExampleHost(Path runDir) {
        this.runDir = runDir;
        loadMod(runDir);
        server = new MinecraftServer(runDir.resolve("server"), 1234L);
        world = server.method_30002();
        player = server.method_3760().join(world, new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8)), "Steve"), 0.5, 64, 0.5);
        client = class_310.method_1551() != null ? class_310.method_1551() : new class_310();
        client.field_1687 = new class_638(world);
        client.field_1724 = new class_746(client.field_1687, player.method_7334());
        client.field_1724.copyFrom(player);
        client.field_1755 = null;
        ClientPlayNetworking.connect(player);
        ClientPlayNetworking.deliveredPayloadIds().clear();
        ServerPlayNetworking.receivedPayloadIds().clear();
        villagers.add(spawnVillager(class_3852.LIBRARIAN, 2, 1.5, new class_2338(4, 64, 0)));
        villagers.add(spawnVillager(class_3852.field_17051, 1, -2.5, null));
        villagers.add(spawnVillager(class_3852.field_17062, 1, 0.5, null));
        server.start();
    }

    /** Creates the entrypoints that fabric.mod.json names and calls them as the loader does, once. */
    public static synchronized Object[] loadMod(Path gameDir) {
        if (entrypoints != null) {
            return entrypoints;
        }
        FabricLoader.setGameDir(gameDir);
        JsonObject entries;
        try (Reader reader = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        } catch (IOException exception) {
            throw new IllegalStateException("fabric.mod.json is unreadable", exception);
        }
        ModInitializer main = create(entries, "main");
        ClientModInitializer clientInit = create(entries, "client");
        ModMenuApi modMenu = create(entries, "modmenu");
        new class_310();
        main.onInitialize();
        clientInit.onInitializeClient();
        ClientCommandManager.registerCommands(null);
        System.out.println("[host] config screen factory: " + modMenu.getModConfigScreenFactory());
        entrypoints = new Object[] {main, clientInit, modMenu};
        return entrypoints;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(JsonObject entries, String name) {
        // Only the first listed class is created, and entries must be plain class names; Fabric
        // Loader creates every entry and also accepts {"adapter", "value"} objects.
        for (JsonElement className : entries.getAsJsonArray(name)) {
            try {
                T instance = (T) Class.forName(className.getAsString()).getConstructor().newInstance();
                System.out.println("[host] " + name + " entrypoint: " + className.getAsString());
                return instance;
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entrypoint " + className, exception);
            }
        }
        // Fabric Loader calls no entrypoint when none is listed, but this throws.
        throw new IllegalStateException("No " + name + " entrypoint");
    }

    /** Puts a villager into the world; with a job site it is claimed and remembered as the villager's. */
    public class_1646 spawnVillager(class_3852 profession, int level, double x, class_2338 jobSite) {
        class_1646 villager = new class_1646(class_1299.field_6077, world, new class_3850(class_3854.PLAINS, profession, level));
        villager.method_5814(x, 64, 2.5);
        world.method_8649(villager);
        villager.method_8264();
        if (jobSite != null) {
            world.method_19494().add(jobSite, class_7477.entry(class_7477.LIBRARIAN));
            world.method_19494().claim(jobSite);
            villager.method_18868().remember(class_4140.field_18439, class_4208.of(world.method_27983(), jobSite));
        }
        return villager;
    }

    /**
     * A right click on an entity: the client's use callbacks first, then the server's, then the
     * game's own trading; a merchant menu opened on the server opens the merchant screen on the client.
     */
    public class_1269 useEntity(class_1297 entity) {
        class_3966 hit = new class_3966(entity);
        client.field_1765 = hit;
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, entity, hit);
        // As Fabric's client hook does, a client success still sends the interact packet to the server.
        if (!result.equals(class_1269.field_5811) && !result.method_23665()) {
            return result;
        }
        result = UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, hit);
        if (result.equals(class_1269.field_5811) && entity instanceof class_1646 villager
                && !villager.method_8264().isEmpty() && villager.method_8257() == null) {
            villager.beginTradeWith(player);
            result = class_1269.field_5812;
        }
        openMerchantScreenIfOpened();
        return result;
    }

    /** The client side of the server's "open merchant menu" and offers packets, once for each menu the server opens. */
    public void openMerchantScreenIfOpened() {
        class_3222.TradeOffers offers = player.lastTradeOffers();
        if (player.field_7512 instanceof class_1728 serverMenu && offers != null && offers.syncId() == serverMenu.field_7763
                && client.field_1724.field_7512.field_7763 != serverMenu.field_7763) {
            class_1728 clientMenu = new class_1728(offers.syncId(), client.field_1724.method_31548(), serverMenu.merchant());
            client.field_1724.field_7512 = clientMenu;
            client.method_1507(new class_492(clientMenu, client.field_1724.method_31548(), serverMenu.merchant() instanceof class_1646 villager ? villager.method_5476() : net.minecraft.class_2561.method_43470("")));
            player.deliverTradeOffers(offers);
        }
    }

    /**
     * Runs server ticks, each followed by the client: a merchant menu the server opened first, then a
     * client tick (the mod's client tick event, then the screen).
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            openMerchantScreenIfOpened();
            client.field_1724.copyFrom(player);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            client.tick();
        }
    }

    /** The client closes its screen and leaves; the server stops as the game does: stopping, save, stopped. */
    public void stop() {
        client.method_1507(null);
        server.close();
        ClientPlayNetworking.connect(null);
        client.field_1687 = null;
        client.field_1724 = null;
    }

    public static void main(String[] args) throws IOException {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(runDir);
        ExampleHost host = new ExampleHost(runDir);
        System.out.println("[host] config files: " + listFiles(FabricLoader.getInstance().getConfigDir()));
        class_1646 librarian = host.villagers.get(0);
        System.out.println("[host] player uses the librarian " + librarian.method_5667() + ": " + host.useEntity(librarian));
        host.tick(20);
        System.out.println("[host] opens the overlay: " + host.client.clickButton("VO"));
        host.tick(200);
        class_437 screen = host.client.field_1755;
        System.out.println("[host] open screen: " + (screen == null ? "none" : screen.getClass().getName()));
        Path png = runDir.resolve("screen.png");
        host.client.saveScreenshot(png);
        System.out.println("[host] screen saved to " + png);
        System.out.println("[host] packets received by the client: " + countById(ClientPlayNetworking.deliveredPayloadIds()));
        host.player.messages.forEach(message -> System.out.println("[host] message to the player: " + message.text().getString()));
        host.stop();
        System.out.println("[host] saved data: " + listFiles(runDir.resolve("server")));
    }

    private static String countById(List<String> ids) {
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        ids.forEach(id -> counts.merge(id, 1, Integer::sum));
        return counts.toString();
    }

    private static List<String> listFiles(Path dir) throws IOException {
        try (var files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile).map(dir::relativize).map(Path::toString).sorted().toList();
        }
    }
}
