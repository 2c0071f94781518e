// Stand-in for Minecraft's SharedSuggestionProvider: only what this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        // Offers every value unfiltered, unlike Minecraft's prefix match.
        values.forEach(builder::suggest);
        return builder.buildFuture();
    }
}
