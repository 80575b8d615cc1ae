// Stand-in for brigadier's LiteralCommandNode: the registered root of a command (its literal and its tree).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class LiteralCommandNode<S> {
    private final LiteralArgumentBuilder<S> tree;

    public LiteralCommandNode(LiteralArgumentBuilder<S> tree) {
        this.tree = tree;
    }

    public String getLiteral() {
        return tree.getLiteral();
    }

    public LiteralArgumentBuilder<S> getTree() {
        return tree;
    }
}
