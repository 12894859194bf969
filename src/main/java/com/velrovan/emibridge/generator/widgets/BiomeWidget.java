/*
 * Holds a position and a biome id, draws a fixed 16x16 region of the shared EMI widget sheet, and
 * builds a translated tooltip with the biome id as its argument.
 */
package com.velrovan.emibridge.generator.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BiomeWidget {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.tryParse("emi:textures/gui/widgets.png");

    private final int x;
    private final int y;
    private final String biomeId;

    public BiomeWidget(int x, int y, String biomeId) {
        this.x = x;
        this.y = y;
        this.biomeId = biomeId;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        // Copies the region at (56, 16) on the 256x256 sheet to (x, y); the biome id does not
        // affect drawing.
        draw.blit(TEXTURE, x, y, 56, 16, 16, 16, 256, 256);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return 16; }
    public int getHeight() { return 16; }
    public String getBiomeId() { return biomeId; }

    public Component getTooltip() {
        return Component.translatable("widget.emibridge.biome", biomeId);
    }
}
