// Stand-in for Minecraft's ZombieEntity (class_1642): a hostile mob that can break doors and may spawn as a baby.
package net.minecraft;

public class class_1642 extends class_1308 {
    private boolean canBreakDoors;
    public boolean baby;

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    @SuppressWarnings("unchecked")
    @Override
    public class_1299<? extends class_1642> method_5864() { return (class_1299<? extends class_1642>) super.method_5864(); }

    public void method_7201(boolean canBreakDoors) { this.canBreakDoors = canBreakDoors; }
    public boolean method_7211() { return canBreakDoors; }

    /** Spawn initialization: baby zombie data makes it a baby, and a baby stays one; returns the data passed on. */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data) {
        // Nothing is rolled here, unlike the game: no random baby, chicken jockey or equipment on
        // spawn.
        class_1644 zombieData = data instanceof class_1644 given ? given : new class_1644(false, false);
        baby = baby || zombieData.baby;
        return zombieData;
    }

    /** Spawn data of a zombie: baby or not, and whether it may ride a chicken. */
    public static class class_1644 implements class_1315 {
        public final boolean baby;
        public final boolean tryChickenJockey;

        public class_1644(boolean baby, boolean tryChickenJockey) {
            this.baby = baby;
            this.tryChickenJockey = tryChickenJockey;
        }

        protected class_1644() {
            this(false, false);
        }
    }
}
