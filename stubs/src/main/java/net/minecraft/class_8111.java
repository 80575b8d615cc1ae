// Stand-in for net.minecraft.class_8111 (damage type keys).
package net.minecraft;

public interface class_8111 {
    /** Stand-in helper: the damage type registry key. */
    class_5321<class_2378<class_8110>> REGISTRY = class_5321.ofRegistry("damage_type");
    /** Sweet berry bush damage. */
    class_5321<class_8110> field_42353 = class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", "sweet_berry_bush"));
    /** Stand-in helpers. */
    class_5321<class_8110> GENERIC = class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", "generic"));
    class_5321<class_8110> MOB_ATTACK = class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", "mob_attack"));
    class_5321<class_8110> PLAYER_ATTACK = class_5321.method_29179(REGISTRY, class_2960.method_60655("minecraft", "player_attack"));
}
