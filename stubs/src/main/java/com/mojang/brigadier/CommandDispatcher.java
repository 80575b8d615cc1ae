// Stand-in for brigadier's CommandDispatcher: keeps the registered command trees, parses a command line word by word
// (literals match exactly, arguments parse through their ArgumentType), runs the matched command, and completes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** A later registration of the same root literal replaces the earlier one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return new LiteralCommandNode<>(command);
    }

    /** Parses and runs a command line such as "villagerordinance locate enchantment minecraft:mending" (a leading '/' is ignored). */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = stripSlash(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        // The line is split on whitespace before parsing, so every argument is one word, unlike
        // brigadier, where a type such as a greedy or quoted string can read past spaces.
        ArgumentBuilder<S, ?> node = walk(words(line), arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return node.getCommand().run(new CommandContext<>(source, line, arguments));
    }

    /** Completions for the last (partial) word of the input. */
    @SuppressWarnings("unchecked")
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Works from the raw string, where brigadier's method takes the ParseResults of an earlier
        // parse call.
        String line = stripSlash(input);
        int start = line.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        Collection<? extends ArgumentBuilder<S, ?>> options = roots.values();
        try {
            if (start > 0) {
                options = walk(words(line.substring(0, start)), arguments).getArguments();
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(line, start);
            CommandContext<S> context = new CommandContext<>(source, line, arguments);
            for (ArgumentBuilder<S, ?> option : options) {
                if (option instanceof LiteralArgumentBuilder<?> literal) {
                    // The literal is compared as written, whereas brigadier lowercases the literal
                    // before this prefix check.
                    if (literal.getLiteral().startsWith(builder.getRemainingLowerCase())) {
                        builder.suggest(literal.getLiteral());
                    }
                } else if (option instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    ((SuggestionProvider<S>) argument.getSuggestionsProvider()).getSuggestions(context, new SuggestionsBuilder(line, start))
                        .join().getList().forEach(builder::suggest);
                }
            }
            return builder.buildFuture();
        } catch (CommandSyntaxException unknownPrefix) {
            return Suggestions.empty();
        }
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, Map<String, Object> arguments) throws CommandSyntaxException {
        Collection<? extends ArgumentBuilder<S, ?>> options = roots.values();
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = null;
            for (ArgumentBuilder<S, ?> option : options) {
                if (option instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = option;
                    break;
                }
            }
            // The first argument child whose type parses the word is taken, while brigadier parses
            // every candidate child and keeps the best result.
            for (ArgumentBuilder<S, ?> option : options) {
                if (next != null) {
                    break;
                }
                if (option instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = option;
                    } catch (CommandSyntaxException badArgument) {
                        failure = badArgument;
                    }
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            }
            node = next;
            options = node.getArguments();
        }
        if (node == null) {
            throw new CommandSyntaxException("Empty command");
        }
        return node;
    }

    private static String stripSlash(String input) {
        String line = input.stripLeading();
        return line.startsWith("/") ? line.substring(1) : line;
    }

    private static List<String> words(String line) {
        String trimmed = line.trim();
        return trimmed.isEmpty() ? List.of() : new ArrayList<>(Arrays.asList(trimmed.split("\\s+")));
    }
}
