// Stand-in for EMI's ingredient: one stack, or a choice of several.
package dev.emi.emi.api.stack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface EmiIngredient {

    List<EmiStack> getEmiStacks();

    /**
     * Always wraps; EMI returns the lone choice itself, or EMPTY when none.
     */
    static EmiIngredient of(List<? extends EmiIngredient> choices) {
        List<EmiStack> stacks = new ArrayList<>();
        choices.forEach(c -> stacks.addAll(c.getEmiStacks()));
        return new EmiIngredient() {
            @Override
            public List<EmiStack> getEmiStacks() { return stacks; }

            @Override
            public String toString() {
                return stacks.stream().map(EmiStack::toString).collect(Collectors.joining(" | ", "[", "]"));
            }
        };
    }
}
