// Stand-in for brigadier's Message: a displayable message (Minecraft's texts implement it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
