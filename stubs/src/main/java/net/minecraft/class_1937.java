// Stand-in for Minecraft's World (class_1937): a flat world with a key, an entity list, block states, game time, time of day, a random, difficulty, one biome and an event log.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1936, AutoCloseable {
    private final class_5321<class_1937> key;
    /** The entities in this world; a client world shares its server world's list. */
    protected final List<class_1297> entities;
    /** Block states that differ from the default (everything else is {@link #defaultBlockState}). */
    public final Map<class_2338, class_2680> blockStates = new HashMap<>();
    public class_2680 defaultBlockState = new class_2680(class_2246.AIR);
    public final class_5819 random;
    public long time;
    public long timeOfDay;
    public class_1267 difficulty = class_1267.NORMAL;
    /** The one biome of this world (plains unless the host sets another, see {@link #biomeEntry}). */
    public class_6880<class_1959> biome = biomeEntry("plains");
    /** Sounds, particles, world and game events and deaths, as text lines (newest last). */
    public final List<String> eventLog = Collections.synchronizedList(new ArrayList<>());

    protected class_1937(class_5321<class_1937> key, List<class_1297> entities, long seed) {
        this.key = key;
        this.entities = entities;
        this.random = class_5819.create(seed);
    }

    /** A biome entry keyed minecraft:<path> (e.g. "desert", "snowy_plains"). */
    public static class_6880<class_1959> biomeEntry(String path) {
        return new class_6880.class_6883<>(class_5321.method_29179(class_5321.<class_1959>ofRegistry("worldgen/biome"), class_2960.method_60655("minecraft", path)), new class_1959());
    }

    public class_5321<class_1937> method_27983() { return key; }
    /** The registries of this world's server. */
    public abstract class_5455 method_30349();
    public abstract net.minecraft.server.MinecraftServer method_8503();
    public abstract boolean method_8608();
    public long method_8510() { return time; }
    public long method_8532() { return timeOfDay; }
    @Override public class_1267 method_8407() { return difficulty; }
    public class_1266 method_8404(class_2338 pos) { return new class_1266(method_8407(), method_8532()); }
    public abstract class_5217 method_8401();
    /**
     * Every position gives this one biome, unlike Minecraft, where biomes differ by position.
     */
    @Override public class_6880<class_1959> method_23753(class_2338 pos) { return biome; }

    public class_2680 method_8320(class_2338 pos) { return blockStates.getOrDefault(pos, defaultBlockState); }
    public void setBlockState(class_2338 pos, class_2680 state) { blockStates.put(pos, state); }

    /**
     * Only logs the sound, unlike Minecraft, which plays it to players nearby.
     */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        log("sound " + sound + " " + category + " at " + pos + " volume " + volume + " pitch " + pitch);
    }

    public void log(String line) { eventLog.add("[" + time + "] " + line); }

    /** A snapshot of the entities in this world. */
    public List<class_1297> entities() {
        synchronized (entities) { return new ArrayList<>(entities); }
    }

    /** Puts the entity into this world's list without firing events (used by client-side code and conversions). */
    public boolean addEntity(class_1297 entity) {
        if (entity.method_31481()) return false;
        entity.setWorld(this);
        synchronized (entities) {
            if (entities.contains(entity)) return false;
            entities.add(entity);
        }
        return true;
    }

    /** Takes the entity out of the list; the server world also fires the unload event. */
    public boolean removeEntity(class_1297 entity) {
        synchronized (entities) { return entities.remove(entity); }
    }

    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities()) if (entity.method_5628() == id) return entity;
        return null;
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : entities()) if (entity instanceof class_1657 player) players.add(player);
        return players;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().intersects(box)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    @Override
    public boolean method_17892(class_1297 entity) {
        class_238 box = entity.method_5829();
        for (class_1297 other : entities()) {
            if (other != entity && !other.method_31481() && other.method_5829().intersects(box)) return false;
        }
        return true;
    }

    @Override
    public void close() { }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + key.method_29177() + "]"; }
}
