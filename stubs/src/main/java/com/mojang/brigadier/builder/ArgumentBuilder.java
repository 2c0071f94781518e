// Stand-in for Brigadier's ArgumentBuilder: only what this project calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    Command<S> command;
    Predicate<S> requirement = s -> true;
    public T then(ArgumentBuilder<S, ?> argument) { children.add(argument); return (T) this; }
    public T executes(Command<S> command) { this.command = command; return (T) this; }
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return (T) this; }
    CommandNode<S> fill(CommandNode<S> node) {
        // Children are built here, at build time; Brigadier builds each child already inside
        // then().
        for (ArgumentBuilder<S, ?> c : children) node.addChild(c.build());
        return node;
    }
    public abstract CommandNode<S> build();
}
