// Stand-in for net.minecraft.class_1282 (damage source): a damage type key and the attacking entity, if any.
package net.minecraft;

public class class_1282 {
    private final class_5321<class_8110> type;
    /**
     * Only one entity; Minecraft's damage source also keeps a separate direct source.
     */
    private final class_1297 attacker;

    /** Stand-in helper: e.g. new class_1282(class_8111.PLAYER_ATTACK, player). */
    public class_1282(class_5321<class_8110> type, class_1297 attacker) {
        this.type = java.util.Objects.requireNonNull(type, "type");
        this.attacker = attacker;
    }

    public boolean method_49708(class_5321<class_8110> key) { return type.equals(key); }

    public class_1297 method_5529() { return attacker; }

    /** Stand-in helper: the damage type key. */
    public class_5321<class_8110> type() { return type; }

    @Override public String toString() { return "DamageSource{" + type.method_29177() + (attacker == null ? "" : ", " + attacker) + "}"; }
}
