// Stand-in for Brigadier's StringArgumentType: only what this project calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}
    public static StringArgumentType word() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }
    /**
     * Unlike Brigadier's word(), there is no unquoted-character check.
     */
    public String parse(String word) { return word; }
}
