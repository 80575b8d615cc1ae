// Stand-in for Minecraft's ServerWorld (class_3218): the server side of a world — spawning with Fabric load/unload events, lookups, ticking, POI storage, saved data on disk, properties and custom spawners.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_1924, class_5425 {
    private final MinecraftServer server;
    /** Folder of this world on disk; saved data lives in its "data" subfolder. */
    public final Path directory;
    private final class_26 persistentStateManager;
    private final class_4153 poiStorage = new class_4153();
    private final Properties properties = new Properties();
    /** Custom spawners ticked with the world; the mod reads this exact field by reflection. */
    private final List<class_3990> field_25141 = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path directory, long seed) {
        super(key, new ArrayList<>(), seed);
        this.server = server;
        this.directory = directory;
        this.persistentStateManager = new class_26(directory.resolve("data"), this::method_30349);
        field_25141.add(new class_3990(properties));
    }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_5455 method_30349() { return server.method_30611(); }
    @Override public boolean method_8608() { return false; }
    @Override public class_5217 method_8401() { return properties; }
    public Properties properties() { return properties; }
    public class_26 method_17983() { return persistentStateManager; }
    public class_4153 method_19494() { return poiStorage; }
    public List<class_3990> customSpawners() { return field_25141; }

    /** Adds the entity to the world and fires ENTITY_LOAD; false when it is removed or already here. */
    public boolean method_8649(class_1297 entity) {
        if (!addEntity(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    @Override
    public boolean removeEntity(class_1297 entity) {
        if (!super.removeEntity(entity)) return false;
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        return true;
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities()) if (entity.method_5667().equals(uuid)) return entity;
        return null;
    }

    @Override
    public List<class_3222> method_18456() {
        // A new list on every call, unlike the game, which returns its own player list.
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities()) if (entity instanceof class_3222 player) players.add(player);
        return players;
    }

    /** Logs the particles and returns how many players within 32 blocks would see them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        log("particles " + particle + " x" + count + " at " + x + "," + y + "," + z);
        int seen = 0;
        for (class_3222 player : method_18456()) if (player.method_5649(x, y, z) <= 32 * 32) seen++;
        return seen;
    }

    public void method_8444(class_1657 player, int eventId, class_2338 pos, int data) {
        // Only logs, while the game sends the event to nearby players other than the given one.
        log("world_event " + eventId + " at " + pos + " data " + data);
    }

    /** One tick: time advances, every entity ticks, then the custom spawners run. */
    public void tick() {
        time++;
        // Time of day always advances here; the game advances it only while the daylight-cycle
        // rule is on.
        timeOfDay++;
        for (class_1297 entity : entities()) {
            if (!entity.method_31481() && entity.method_37908() == this) entity.tick();
        }
        for (class_3990 spawner : new ArrayList<>(field_25141)) spawner.tick(this);
    }

    /** Writes dirty saved data to disk. */
    @Override
    public void close() {
        persistentStateManager.close();
        poiStorage.close();
    }

    /** The wandering-trader values a server world keeps in its level data. */
    public static final class Properties implements class_5268 {
        private int traderSpawnDelay = 24000;
        private int traderSpawnChance = 25;
        private UUID traderId;

        @Override public void method_18041(int delay) { traderSpawnDelay = delay; }
        @Override public void method_18042(int chance) { traderSpawnChance = chance; }
        @Override public UUID method_35506() { return traderId; }
        @Override public int getWanderingTraderSpawnDelay() { return traderSpawnDelay; }
        @Override public int getWanderingTraderSpawnChance() { return traderSpawnChance; }
        @Override public void setWanderingTraderId(UUID id) { traderId = id; }
    }
}
