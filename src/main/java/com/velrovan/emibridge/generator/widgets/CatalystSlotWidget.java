/*
 * Holds a position, an ingredient and a plain tooltip string, and draws an 18x18 slot frame from
 * the top-left corner of the shared EMI widget sheet.
 */
package com.velrovan.emibridge.generator.widgets;

import com.velrovan.emibridge.ir.EmiIngredientWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CatalystSlotWidget {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.tryParse("emi:textures/gui/widgets.png");

    private final int x;
    private final int y;
    private final EmiIngredientWrapper ingredient;
    private final String tooltip;

    public CatalystSlotWidget(int x, int y, EmiIngredientWrapper ingredient, String tooltip) {
        this.x = x;
        this.y = y;
        this.ingredient = ingredient;
        this.tooltip = tooltip;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        // Draws only the frame at (x, y); the ingredient is handed out through getIngredient and
        // is not drawn here.
        draw.blit(TEXTURE, x, y, 0, 0, 18, 18, 256, 256);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return 18; }
    public int getHeight() { return 18; }
    public EmiIngredientWrapper getIngredient() { return ingredient; }
    /**
     * Literal text: the string is shown as given and is not treated as a translation key.
     */
    public Component getTooltip() { return Component.literal(tooltip); }
}
