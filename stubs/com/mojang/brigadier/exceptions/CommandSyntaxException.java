// Small working replacement for brigadier, the game's command library: a command that could not be
// parsed or run, with the text the source is shown.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
