// Stand-in for Brigadier's StringArgumentType: the single-word string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {

    private StringArgumentType() {}

    /** A word of letters, digits and {@code _ - . +}. */
    public static ArgumentType<String> word() {
        return token -> token.matches("[0-9A-Za-z_.+-]+") ? token : null;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
