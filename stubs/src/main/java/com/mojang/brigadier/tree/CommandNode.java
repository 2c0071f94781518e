// Stand-in for Brigadier's command tree node (root, literal or argument): only what this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.*;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;

    // type is null for the root and for literals.
    public CommandNode(String name, Command<S> command, Predicate<S> requirement, ArgumentType<?> type, SuggestionProvider<S> suggestions) {
        this.name = name; this.command = command; this.requirement = requirement; this.type = type; this.suggestions = suggestions;
    }
    public String getName() { return name; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public Command<S> getCommand() { return command; }
    public ArgumentType<?> getType() { return type; }
    public boolean canUse(S source) { return requirement.test(source); }
    /**
     * A second child with the same name replaces the first here; Brigadier merges its command and
     * children into the existing node.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
