/*
 * Immutable fluid record of namespace, path and amount; it is like EmiIngredientWrapper but
 * without a chance, which FluidSlot carries instead.
 */
package com.velrovan.emibridge.ir;

public class FluidStackWrapper {

    private final String namespace;
    private final String path;
    private final long amount;

    public FluidStackWrapper(String namespace, String path, long amount) {
        this.namespace = namespace;
        this.path = path;
        this.amount = amount;
    }

    /**
     * Same colon join as EmiIngredientWrapper.getFullId.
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
}
