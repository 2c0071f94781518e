// Stand-in for Brigadier's CommandContext: only what this project calls.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> args;
    public CommandContext(S source, Map<String, Object> args) { this.source = source; this.args = args; }
    public S getSource() { return source; }
    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = args.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "'");
        // int.class always fails here; Brigadier maps primitive classes to their wrappers before
        // this check.
        if (!clazz.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is not a " + clazz.getSimpleName());
        return clazz.cast(v);
    }
}
