// Stand-in for EMI's slot widget: a stack at a place, with its tooltip lines and display flags.
package dev.emi.emi.api.widget;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.network.chat.Component;

/**
 * Draws nothing: each flag method only adds words to toString, where EMI's slot renders and acts
 * on them.
 */
public class SlotWidget extends Widget {

    private final List<Component> tooltip = new ArrayList<>();
    private final List<String> flags = new ArrayList<>();

    public SlotWidget(EmiIngredient stack, int x, int y) {
        super("slot " + stack + " at " + x + "," + y);
    }

    public SlotWidget appendTooltip(Component line) {
        tooltip.add(line);
        return this;
    }

    public SlotWidget large(boolean large) {
        if (large) flags.add("large");
        return this;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        flags.add("output of " + recipe.getId());
        return this;
    }

    public SlotWidget catalyst(boolean catalyst) {
        if (catalyst) flags.add("catalyst");
        return this;
    }

    public SlotWidget drawBack(boolean drawBack) {
        if (!drawBack) flags.add("no background");
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + (flags.isEmpty() ? "" : " " + flags)
                + (tooltip.isEmpty() ? "" : " tooltip " + tooltip);
    }
}
