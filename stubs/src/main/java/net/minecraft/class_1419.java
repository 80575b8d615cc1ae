// Stand-in for Minecraft's ZombieSiegeManager (class_1419): on some nights a horde of zombies attacks a village.
package net.minecraft;

public class class_1419 {
    private static final int HORDE_SIZE = 20;

    private enum State { WAITING_FOR_NIGHT, SIEGE, DONE }

    private State state = State.WAITING_FOR_NIGHT;
    private int zombiesLeft;
    private class_2338 center;

    /**
     * One world tick; returns how many zombies spawned. At nightfall one roll (one in ten) decides whether a siege
     * starts at a random player; during a siege a zombie spawns near that spot every other tick until 20 came.
     */
    public int method_6445(class_3218 world, boolean spawnMonsters, boolean spawnAnimals) {
        long dayTime = world.method_8532() % 24000L;
        if (dayTime < 13000L) {
            state = State.WAITING_FOR_NIGHT;
            return 0;
        }
        if (!spawnMonsters || state == State.DONE) return 0;
        if (state == State.WAITING_FOR_NIGHT) {
            java.util.List<class_3222> players = world.method_18456();
            if (world.random.method_43048(10) != 0 || players.isEmpty()) {
                state = State.DONE;
                return 0;
            }
            // Any player may be picked here, with no village check; the game starts a siege only
            // at a non-spectator player inside a village.
            center = players.get(world.random.method_43048(players.size())).method_24515();
            zombiesLeft = HORDE_SIZE;
            state = State.SIEGE;
            world.log("siege at " + center);
        }
        if (zombiesLeft <= 0) {
            state = State.DONE;
            return 0;
        }
        if (world.method_8510() % 2 != 0) return 0;
        class_1642 zombie = class_1299.field_6051.method_5883(world);
        zombie.method_5814(center.method_10263() + world.random.method_43048(17) - 8 + 0.5D, center.method_10264(),
                center.method_10260() + world.random.method_43048(17) - 8 + 0.5D);
        zombie.method_5943(world, world.method_8404(center), class_3730.field_16474, null);
        zombiesLeft--;
        return world.method_8649(zombie) ? 1 : 0;
    }
}
