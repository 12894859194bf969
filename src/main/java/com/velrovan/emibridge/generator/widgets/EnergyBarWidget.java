/*
 * Holds a position and an energy amount and draws a 14x48 region taken from the top-left corner of
 * the shared EMI widget sheet.
 */
package com.velrovan.emibridge.generator.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class EnergyBarWidget {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.tryParse("emi:textures/gui/widgets.png");
    /**
     * Used both for the drawn region and for getWidth and getHeight, so the reported size always
     * matches the drawn size.
     */
    private static final int WIDTH = 14;
    private static final int HEIGHT = 48;

    private final int x;
    private final int y;
    private final long energy;

    public EnergyBarWidget(int x, int y, long energy) {
        this.x = x;
        this.y = y;
        this.energy = energy;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.blit(TEXTURE, 0, 0, 0, 0, WIDTH, HEIGHT, 256, 256);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }
    public long getEnergy() { return energy; }
}
