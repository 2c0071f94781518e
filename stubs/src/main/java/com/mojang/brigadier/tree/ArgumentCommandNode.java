// Stand-in for Brigadier's ArgumentCommandNode: only what this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> provider;
    public ArgumentCommandNode(String name, ArgumentType<T> type, SuggestionProvider<S> provider, Command<S> command, Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
        this.provider = provider;
    }
    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getCustomSuggestions() { return provider; }
}
