// Stand-in for Minecraft's ItemStack: an item with a count.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class ItemStack {

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Unlike Minecraft, this gives the stored count even for an empty stack.
     */
    public int getCount() { return count; }

    public Holder<Item> getItemHolder() {
        return new Holder<>(item, Optional.ofNullable(BuiltInRegistries.ITEM.getKey(item)).map(ResourceKey::new));
    }
}
