// Stand-in for Minecraft's LocalDifficulty (class_1266): the world difficulty plus a value that grows with the world's age.
package net.minecraft;

public class class_1266 {
    public final class_1267 difficulty;
    public final float localDifficulty;

    /** Base 0.75 per difficulty step, up to +1.0 more over the first 63 in-game days; peaceful stays 0. */
    public class_1266(class_1267 difficulty, long timeOfDay) {
        this.difficulty = difficulty;
        float growth = Math.min(1.0F, timeOfDay / (24000.0F * 63.0F));
        // Ignores inhabited time and moon size, unlike Minecraft's formula.
        this.localDifficulty = difficulty == class_1267.PEACEFUL ? 0.0F : difficulty.ordinal() * (0.75F + growth);
    }
}
