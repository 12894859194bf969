/*
 * Immutable ingredient record, held as namespace and path strings plus an amount and a chance.
 */
package com.velrovan.emibridge.ir;

public class EmiIngredientWrapper {

    private final String namespace;
    private final String path;
    private final long amount;
    private final float chance;

    public EmiIngredientWrapper(String namespace, String path, long amount, float chance) {
        this.namespace = namespace;
        this.path = path;
        this.amount = amount;
        this.chance = chance;
    }

    /**
     * Defaults the chance to 1.0f.
     */
    public EmiIngredientWrapper(String namespace, String path, long amount) {
        this(namespace, path, amount, 1.0f);
    }

    /**
     * Joins with a colon: namespace "minecraft" and path "stone" give "minecraft:stone".
     */
    public String getFullId() {
        return namespace + ":" + path;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public long getAmount() {
        return amount;
    }

    public float getChance() {
        return chance;
    }
}
