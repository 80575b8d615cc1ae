// Stand-in for brigadier's SuggestionsBuilder: collects completions for the word that starts at `start` in the input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    /** The partial word being completed. */
    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    /**
     * Brigadier's builder also takes integer and tooltip suggestions, but this stub accepts only
     * plain text.
     */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining()) && !texts.contains(text)) {
            texts.add(text);
        }
        return this;
    }

    public Suggestions build() {
        return new Suggestions(start, texts);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
