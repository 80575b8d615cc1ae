// Stand-in for Minecraft's CommandSource (class_2172): the identifier-suggestion helper.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** Suggests the identifiers whose full text, or whose path for the minecraft namespace, starts with the typed word. */
    static CompletableFuture<Suggestions> method_9270(Iterable<class_2960> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (class_2960 id : candidates) {
            String full = id.toString();
            if (full.startsWith(typed) || ("minecraft".equals(id.method_12836()) && id.method_12832().startsWith(typed))) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }
}
