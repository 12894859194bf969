// Stand-in for EMI's stack: an item or fluid id with an amount and a chance.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Concrete here, holding only an id; EMI's EmiStack is abstract, with item and fluid subclasses.
 */
public class EmiStack implements EmiIngredient {

    private final ResourceLocation id;
    private final long amount;
    private float chance = 1.0f;

    public EmiStack(ResourceLocation id, long amount) {
        this.id = id;
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack.getItemHolder().unwrapKey().map(k -> k.location()).orElse(null), stack.getCount());
    }

    public static EmiStack of(Item item) {
        return of(new ItemStack(item, 1));
    }

    public EmiStack setChance(float chance) {
        this.chance = chance;
        return this;
    }

    public boolean isEmpty() {
        return amount <= 0 || id == null;
    }

    public ResourceLocation getId() { return id; }
    public long getAmount() { return amount; }
    public float getChance() { return chance; }

    @Override
    public List<EmiStack> getEmiStacks() { return List.of(this); }

    @Override
    public String toString() {
        return id + " x" + amount + (chance < 1.0f ? " (" + chance + " chance)" : "");
    }
}
