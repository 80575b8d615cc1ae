// Stand-in for Minecraft's MinecraftServer: a run directory, its worlds (overworld first), the player manager, a tick counter and lifecycle events; the host drives it with tick().
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_2966;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer implements AutoCloseable, Executor {
    private static final class_5321<net.minecraft.class_2378<class_1937>> WORLD_REGISTRY = class_5321.ofRegistry("dimension");
    public static final class_2960 OVERWORLD = class_2960.method_60655("minecraft", "overworld");
    public final Path runDirectory;
    private final long seed;
    private final Map<class_2960, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final long[] tickNanos = new long[100];
    private int ticks;
    private boolean stopped;

    /** A server whose save ("world" folder) lives in the run directory, with an overworld. */
    public MinecraftServer(Path runDirectory) {
        this(runDirectory, 0L);
    }

    public MinecraftServer(Path runDirectory, long seed) {
        class_2966.method_0();
        this.runDirectory = runDirectory;
        this.seed = seed;
        addWorld(OVERWORLD);
    }

    /** Creates a world for the dimension id: the overworld saves in run/world, others in run/world/dimensions/<namespace>/<path>. */
    public class_3218 addWorld(class_2960 id) {
        Path save = runDirectory.resolve("world");
        Path dir = id.equals(OVERWORLD) ? save : save.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
        class_5321<class_1937> key = class_5321.method_29179(WORLD_REGISTRY, id);
        // Each added world gets the seed plus its index; in Minecraft every dimension shares the
        // save's seed.
        class_3218 world = new class_3218(this, key, dir, seed + worlds.size());
        worlds.put(id, world);
        return world;
    }

    public class_3218 getWorld(class_2960 id) { return worlds.get(id); }
    public class_3218 method_30002() { return worlds.get(OVERWORLD); }
    public Iterable<class_3218> method_3738() { return new ArrayList<>(worlds.values()); }
    public class_3324 method_3760() { return playerManager; }
    public int method_3780() { return ticks; }
    public class_5455.class_6890 method_30611() { return class_5455.STAND_IN; }

    /** Average milliseconds of the last (up to 100) ticks. */
    public float method_54832() {
        int n = Math.min(ticks, tickNanos.length);
        if (n == 0) return 0.0F;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += tickNanos[i];
        return sum / (float) n / 1_000_000.0F;
    }

    /** Fires SERVER_STARTED (the host calls this once its worlds and players are set up). */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One server tick: every world ticks (time, entities, spawners), then END_SERVER_TICK fires. */
    public void tick() {
        long start = System.nanoTime();
        ticks++;
        // START_SERVER_TICK never fires here, unlike a Fabric server, which fires it before the
        // worlds tick.
        for (class_3218 world : method_3738()) world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickNanos[(ticks - 1) % tickNanos.length] = System.nanoTime() - start;
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** Runs the task at once on the calling thread. */
    @Override
    public void execute(Runnable task) { task.run(); }

    /** Stops: SERVER_STOPPING fires, every world saves its data, then SERVER_STOPPED fires. Only the first call does anything. */
    @Override
    public void close() {
        if (stopped) return;
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3218 world : method_3738()) world.close();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
