/*
 * Holds a position and a dimension id, draws a fixed 16x16 region of the shared EMI widget sheet,
 * and builds a translated tooltip with the dimension id as its argument.
 */
package com.velrovan.emibridge.generator.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DimensionWidget {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.tryParse("emi:textures/gui/widgets.png");

    private final int x;
    private final int y;
    private final String dimensionId;

    public DimensionWidget(int x, int y, String dimensionId) {
        this.x = x;
        this.y = y;
        this.dimensionId = dimensionId;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        // Copies the region at (56, 0) to (x, y); that region sits directly above the one
        // BiomeWidget uses at (56, 16).
        draw.blit(TEXTURE, x, y, 56, 0, 16, 16, 256, 256);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return 16; }
    public int getHeight() { return 16; }
    public String getDimensionId() { return dimensionId; }

    public Component getTooltip() {
        return Component.translatable("widget.emibridge.dimension", dimensionId);
    }
}
