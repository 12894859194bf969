// Stand-in for EMI's widget holder, which a recipe fills with what EMI shows.
package dev.emi.emi.api.widget;

import java.util.List;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.network.chat.Component;

/**
 * The non-slot adds return plain Widget, not EMI's typed widgets.
 */
public interface WidgetHolder {

    SlotWidget addSlot(EmiIngredient stack, int x, int y);

    Widget addText(Component text, int x, int y, int color, boolean shadow);

    Widget addFillingArrow(int x, int y, int time);

    Widget addTexture(EmiTexture texture, int x, int y);

    Widget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer);

    Widget addTooltipText(List<Component> text, int x, int y, int width, int height);
}
