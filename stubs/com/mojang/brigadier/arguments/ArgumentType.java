// Stand-in for Brigadier's ArgumentType: turns a typed word into a value, or null if it does not fit.
package com.mojang.brigadier.arguments;

@FunctionalInterface
public interface ArgumentType<T> {

    T parse(String token);
}
