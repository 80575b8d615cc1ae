// Stand-in for brigadier's Suggestions: sorted completion texts that replace the input from `start` on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final int start;
    private final List<String> texts;

    public Suggestions(int start, Collection<String> texts) {
        this.start = start;
        List<String> sorted = new ArrayList<>(texts);
        // Sorts case-sensitively, so "Zed" comes before "apple"; Brigadier sorts suggestions
        // ignoring case.
        Collections.sort(sorted);
        this.texts = Collections.unmodifiableList(sorted);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return texts;
    }

    public boolean isEmpty() {
        return texts.isEmpty();
    }
}
