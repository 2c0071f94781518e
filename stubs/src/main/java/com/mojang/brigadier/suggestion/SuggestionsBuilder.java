// Stand-in for Brigadier's SuggestionsBuilder: only what this project calls.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> list = new ArrayList<>();
    public SuggestionsBuilder(String remaining) { this.remaining = remaining; }
    public String getRemainingLowerCase() { return remaining.toLowerCase(Locale.ROOT); }
    public SuggestionsBuilder suggest(String text) {
        // Brigadier's suggest() does not filter by prefix; it only drops text equal to the
        // remaining input.
        if (text.toLowerCase(Locale.ROOT).startsWith(getRemainingLowerCase())) list.add(text);
        return this;
    }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(list)); }
}
