// Stand-in for EMI's drawable widget callback.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Only the consumer interface; EMI's DrawableWidget is a widget.
 */
public final class DrawableWidget {

    private DrawableWidget() {}

    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphics draw, int mouseX, int mouseY, float delta);
    }
}
