// Stand-in for net.minecraft.class_1293 (status effect instance): an effect with a duration in ticks and an amplifier.
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    private final class_6880<class_1291> effect;
    private final int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = java.util.Objects.requireNonNull(effect, "effect");
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int method_5578() { return amplifier; }

    /** The effect. */
    public class_6880<class_1291> method_5579() { return effect; }

    /** Stand-in helper: remaining ticks. */
    public int duration() { return duration; }

    /** Stand-in helper: the same effect with another duration. */
    public class_1293 withDuration(int ticks) { return new class_1293(effect, ticks, amplifier); }

    @Override public int compareTo(class_1293 other) {
        int byAmplifier = Integer.compare(amplifier, other.amplifier);
        return byAmplifier != 0 ? byAmplifier : Integer.compare(duration, other.duration);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_1293 i && i.effect.equals(effect) && i.duration == duration && i.amplifier == amplifier;
    }

    @Override public int hashCode() { return java.util.Objects.hash(effect, duration, amplifier); }
    @Override public String toString() { return effect + " x" + (amplifier + 1) + ", " + duration + " ticks"; }
}
