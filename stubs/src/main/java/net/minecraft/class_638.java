// Stand-in for Minecraft's ClientWorld (class_638): the client's view of one server world — it shares that world's entity list, key, time and registries.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    public final class_3218 serverWorld;
    private final class_5217 properties = new class_5217() { };

    public class_638(class_3218 serverWorld) {
        // This client world holds the server world's own entity list, so entities appear here
        // without the spawn packets that fill the game's client world.
        super(serverWorld.method_27983(), serverWorld.entities, serverWorld.method_27983().hashCode());
        this.serverWorld = serverWorld;
    }

    @Override public long method_8510() { return serverWorld.method_8510(); }
    @Override public long method_8532() { return serverWorld.method_8532(); }
    @Override public class_1267 method_8407() { return serverWorld.method_8407(); }
    @Override public class_6880<class_1959> method_23753(class_2338 pos) { return serverWorld.method_23753(pos); }
    @Override public class_2680 method_8320(class_2338 pos) { return serverWorld.method_8320(pos); }
    @Override public class_5455 method_30349() { return serverWorld.method_30349(); }
    /** A client world has no server. */
    @Override public net.minecraft.server.MinecraftServer method_8503() { return null; }
    @Override public boolean method_8608() { return true; }
    @Override public class_5217 method_8401() { return properties; }
    @Override public class_1297 method_8469(int id) { return super.method_8469(id); }
    @Override public List<? extends class_1657> method_18456() { return super.method_18456(); }
    @Override public void close() { }
}
