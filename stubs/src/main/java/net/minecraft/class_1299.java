// Stand-in for Minecraft's EntityType (class_1299): an id, a size, a base max health and a factory that creates the entity in a world.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1642> field_6051 = new class_1299<>("zombie", class_1642::new, 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1641> field_6054 = new class_1299<>("zombie_villager", class_1641::new, 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1646> field_6077 = new class_1299<>("villager", class_1646::new, 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1439> field_6147 = new class_1299<>("iron_golem", class_1439::new, 1.4F, 2.7F, 100.0F);
    public static final class_1299<class_3989> WANDERING_TRADER = new class_1299<>("wandering_trader", class_3989::new, 0.6F, 1.95F, 20.0F);
    /** Players are built by their own constructors, so this type has no factory. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>("player", null, 0.6F, 1.8F, 20.0F);

    public final String id;
    /**
     * Max health sits on the type here; Minecraft takes it from the mob's default attributes.
     */
    public final float width, height, maxHealth;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(String id, BiFunction<class_1299<T>, class_1937, T> factory, float width, float height, float maxHealth) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    /** A new entity of this type in the world (not yet spawned), or null for a type without a factory. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    public class_2561 method_5897() {
        return class_2561.method_43471("entity.minecraft." + id);
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
