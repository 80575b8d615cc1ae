// Stand-in for Minecraft's PassiveEntity (class_1296): a breeding age that is negative for babies and grows by one each tick.
package net.minecraft;

public abstract class class_1296 extends class_1308 {
    public static final int BABY_AGE = -24000;
    private int breedingAge;

    protected class_1296(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void tick() {
        super.tick();
        // Counts on every tick and on both sides, unlike Minecraft, which counts only on the
        // server while alive.
        if (breedingAge < 0) breedingAge++;
        else if (breedingAge > 0) breedingAge--;
    }

    /** Adds the breeding age to the saved state. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.method_10569("Age", breedingAge);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10580("Age") instanceof class_2514 age) breedingAge = age.value().intValue();
    }

    public int method_5618() { return breedingAge; }
    public void method_5614(int age) { breedingAge = age; }
    public boolean method_6109() { return breedingAge < 0; }
    public void method_7217(boolean baby) { breedingAge = baby ? BABY_AGE : 0; }
}
