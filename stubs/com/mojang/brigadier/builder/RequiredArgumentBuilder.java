// Stand-in for Brigadier's RequiredArgumentBuilder: a named argument node of a given type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {

    private final String name;
    private final ArgumentType<T> type;

    /**
     * Public here, where Brigadier hides it behind the static argument factory.
     */
    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }

    @Override
    public Object parse(String token) {
        return type.parse(token);
    }

    @Override
    public void putArgument(Map<String, Object> arguments, Object value) {
        arguments.put(name, value);
    }
}
