// Stand-in for Minecraft's PlayerAbilities (class_1656): the player's ability flags.
package net.minecraft;

public class class_1656 {
    /** Creative mode: using items does not consume them. */
    public boolean field_7477;
    public boolean invulnerable;
    public boolean flying;
    public boolean allowFlying;
}
