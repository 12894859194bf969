// Stand-in for EMI's recipe screen: records each widget a recipe adds, and runs drawables'
// render callbacks on a recording GuiGraphics.
package dev.emi.emi.screen;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.DrawableWidget;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class RecordingWidgetHolder implements WidgetHolder {

    private final List<Widget> widgets = new ArrayList<>();

    public List<Widget> getWidgets() {
        return widgets;
    }

    private <W extends Widget> W add(W widget) {
        widgets.add(widget);
        return widget;
    }

    @Override
    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    @Override
    public Widget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new Widget("text \"" + text.getString() + "\" at " + x + "," + y));
    }

    @Override
    public Widget addFillingArrow(int x, int y, int time) {
        return add(new Widget("filling arrow at " + x + "," + y + ", " + time + " ms"));
    }

    @Override
    public Widget addTexture(EmiTexture texture, int x, int y) {
        return add(new Widget("texture " + texture.texture() + " " + texture.u() + "," + texture.v()
                + " " + texture.width() + "x" + texture.height() + " at " + x + "," + y));
    }

    @Override
    public Widget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer) {
        GuiGraphics graphics = new GuiGraphics();
        // Calls the consumer only once, straight away, with mouse 0,0 and delta 0, and records
        // what it draws then; in EMI a drawable widget calls it each frame it is drawn.
        consumer.render(graphics, 0, 0, 0);
        return add(new Widget("drawable at " + x + "," + y + " " + width + "x" + height + " " + graphics.getDrawn()));
    }

    @Override
    public Widget addTooltipText(List<Component> text, int x, int y, int width, int height) {
        return add(new Widget("tooltip area at " + x + "," + y + " " + width + "x" + height + " "
                + text.stream().map(Component::getString).toList()));
    }
}
