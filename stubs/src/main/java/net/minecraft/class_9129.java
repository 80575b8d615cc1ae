// Stand-in for net.minecraft.class_9129 (RegistryByteBuf): the packet buffer that play payloads are encoded into.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129(io.netty.buffer.ByteBuf buffer) {
        super(buffer);
    }
}
