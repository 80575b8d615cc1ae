// Stand-in for brigadier's CommandSyntaxException: a command line that does not parse (unknown command, bad argument).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Needs only a message, unlike brigadier, whose constructors also take the exception type.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }

    public CommandSyntaxException(com.mojang.brigadier.Message message) {
        super(message.getString());
    }
}
