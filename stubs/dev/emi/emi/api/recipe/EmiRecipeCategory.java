// Stand-in for EMI's recipe category: an id, an icon and a translated name.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EmiRecipeCategory {

    private final ResourceLocation id;

    /** No screen here, so the icon is not kept. */
    public EmiRecipeCategory(ResourceLocation id, EmiStack icon) {
        this.id = id;
    }

    public ResourceLocation getId() { return id; }

    public Component getName() {
        return Component.translatable("emi.category." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }
}
