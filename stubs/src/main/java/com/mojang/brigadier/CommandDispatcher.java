// Stand-in for Brigadier's CommandDispatcher: only what this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> n = command.build();
        root.addChild(n);
        return n;
    }
    public int execute(String input, S source) throws CommandSyntaxException {
        // The stub strips one leading slash before matching, unlike Brigadier's own execute, which
        // would treat the slash as part of an unknown command.
        String in = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        int pos = 0;
        for (String w : in.split(" ")) {
            if (w.isEmpty()) { pos++; continue; }
            CommandNode<S> next = null;
            List<CommandNode<S>> as = new ArrayList<>();
            for (CommandNode<S> c : node.getChildren())
                if (!c.canUse(source)) continue;
                else if (c.getType() != null) as.add(c);
                else if (c.getName().equals(w)) next = c;
            CommandSyntaxException err = null;
            for (int i = 0; next == null && i < as.size(); i++)
                try { args.put(as.get(i).getName(), as.get(i).getType().parse(w)); next = as.get(i); } catch (CommandSyntaxException e) { err = e; }
            if (next == null) throw as.size() == 1 && err != null ? err : unknown(in, pos);
            node = next;
            pos += w.length() + 1;
        }
        if (node.getCommand() == null) throw unknown(in, in.length());
        return node.getCommand().run(new CommandContext<>(source, args));
    }
    private static CommandSyntaxException unknown(String in, int pos) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error at position " + pos + ": " + in);
    }
}
