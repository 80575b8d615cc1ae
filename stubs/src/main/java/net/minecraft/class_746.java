// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player, standing for the same player (UUID, profile) as its server player; keeps the messages shown to it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** Copies position, rotation and sneaking from the entity it mirrors (normally its server player). */
    public void copyFrom(class_1657 source) {
        method_5808(source.method_23317(), source.method_23318(), source.method_23321(), source.method_36454(), source.method_36455());
        field_6241 = source.field_6241;
        field_6283 = source.field_6283;
        sneaking = source.sneaking;
        spectator = source.spectator;
    }

    /** Shows a chat line. */
    public void method_43496(class_2561 text) { messages.add(new Message(text, false)); }
    public void method_7353(class_2561 text, boolean overlay) { messages.add(new Message(text, overlay)); }
}
