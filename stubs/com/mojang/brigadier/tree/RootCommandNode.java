// Stand-in for brigadier: RootCommandNode, the nameless root holding every registered command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override public String getName() { return ""; }
    @Override public Object parse(StringReader reader) { return null; }
}
