// Stand-in for Minecraft's LivingEntity (class_1309): health, status effects, two hands, a brain, attributes, and damage/death that ask Fabric's ALLOW_DAMAGE / ALLOW_DEATH.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    /** Head yaw. */
    public float field_6241;
    /** Body yaw. */
    public float field_6283;
    private float maxHealth;
    private float health;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final class_1799[] hands = {class_1799.field_8037, class_1799.field_8037};
    private final class_4095<?> brain = new class_4095<>();
    private final class_5131 attributes = new class_5131();
    public boolean sleeping;
    /** Set once the entity has died (it is then also discarded, except players). */
    public boolean dead;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        maxHealth = type.maxHealth;
        health = maxHealth;
    }

    /** Brain memories and status effects count down (effects with a negative duration never run out). */
    @Override
    public void tick() {
        super.tick();
        brain.tick();
        effects.replaceAll((effect, instance) -> instance.duration() > 0 ? instance.withDuration(instance.duration() - 1) : instance);
        effects.values().removeIf(instance -> instance.duration() == 0);
    }

    /** Adds the health to the entity's saved state. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.method_10566("Health", class_2514.of(health));
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10580("Health") instanceof class_2514 saved) method_6033(saved.value().floatValue());
    }

    public class_4095<?> method_18868() { return brain; }
    public class_5131 method_6127() { return attributes; }

    public float method_6032() { return health; }
    public float method_6063() { return maxHealth; }
    public void setMaxHealth(float maxHealth) { this.maxHealth = maxHealth; method_6033(health); }
    public void method_6033(float health) { this.health = class_3532.method_15363(health, 0.0F, maxHealth); }
    public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }
    public boolean method_5805() { return !method_31481() && health > 0; }
    public boolean method_6113() { return sleeping; }

    /**
     * Deals damage on the server: ALLOW_DAMAGE may cancel it; a fatal hit asks ALLOW_DEATH, and when death is
     * refused the entity is kept alive at 1 health (unless a callback already removed it).
     */
    public boolean damage(class_1282 source, float amount) {
        if (world == null || world.method_8608() || !method_5805()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        method_6033(health - amount);
        if (health <= 0) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                onDeath(source);
            } else if (!method_31481()) {
                health = 1.0F;
            }
        }
        return true;
    }

    protected void onDeath(class_1282 source) {
        dead = true;
        world.log("death " + method_5628() + " " + method_5864());
        // Discarded at once here; Minecraft removes a dead entity only after its 20-tick death
        // animation.
        method_31472();
    }

    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.method_5579());
        // An equal or higher amplifier replaces outright, even with a shorter duration; Minecraft
        // keeps the longer one and holds a weaker, longer effect as hidden.
        if (old != null && old.method_5578() > effect.method_5578()) return false;
        effects.put(effect.method_5579(), effect);
        return true;
    }
    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }
    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }
    public boolean removeStatusEffect(class_6880<class_1291> effect) { return effects.remove(effect) != null; }

    public class_1799 method_5998(class_1268 hand) { return hands[hand.ordinal()]; }
    public void method_6122(class_1268 hand, class_1799 stack) { hands[hand.ordinal()] = stack; }
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    public class_1799 method_6079() { return method_5998(class_1268.OFF_HAND); }

    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }
    public void method_5847(float headYaw) { field_6241 = headYaw; }
}
