package com.velrovan.emibridge.ir;

/**
 * One condition a recipe states, such as a dimension or a biome, with its value as text.
 */
public class ConditionEntry {

    private final ConditionType type;
    private final String value;

    public ConditionEntry(ConditionType type, String value) {
        this.type = type;
        this.value = value;
    }

    public ConditionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
