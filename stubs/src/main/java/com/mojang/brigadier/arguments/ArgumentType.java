// Stand-in for brigadier's ArgumentType: turns one word of a command line into an argument value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Takes one whole word, where brigadier's parse reads from a StringReader.
 */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
