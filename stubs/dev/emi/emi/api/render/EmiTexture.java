// Stand-in for EMI's texture regions.
package dev.emi.emi.api.render;

import net.minecraft.resources.ResourceLocation;

/**
 * A record here; EMI's is a drawable class.
 */
public record EmiTexture(ResourceLocation texture, int u, int v, int width, int height) {

    public static final EmiTexture EMPTY_ARROW =
            new EmiTexture(ResourceLocation.tryParse("emi:textures/gui/widgets.png"), 44, 0, 24, 17);
}
