/*
 * Holds a position and a duration and draws a 24x17 region of the shared EMI widget sheet, taken
 * from (0, 48).
 */
package com.velrovan.emibridge.generator.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class ProgressArrowWidget {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.tryParse("emi:textures/gui/widgets.png");
    /**
     * Shared by the drawn region and the size getters; the region starts at v = 48, just below the
     * 48-pixel-tall region EnergyBarWidget uses.
     */
    private static final int WIDTH = 24;
    private static final int HEIGHT = 17;

    private final int x;
    private final int y;
    private final int duration;

    public ProgressArrowWidget(int x, int y, int duration) {
        this.x = x;
        this.y = y;
        this.duration = duration;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.blit(TEXTURE, 0, 0, 0, 48, WIDTH, HEIGHT, 256, 256);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }
    public int getDuration() { return duration; }
}
