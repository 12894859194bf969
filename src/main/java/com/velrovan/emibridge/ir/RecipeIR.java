/*
 * Immutable model of one recipe, made through a step-by-step builder. Callers set fields and
 * append slots, conditions and widgets, then call build, which checks the id and passes the
 * builder to a private constructor. That constructor snapshots every list, so the result cannot
 * change afterward, and one builder can produce several independent instances. Energy cost and
 * duration start at -1. sourceMod, categoryKey and displayName start as empty strings, while id
 * and the translation key start as null.
 */
package com.velrovan.emibridge.ir;

import java.util.ArrayList;
import java.util.List;

public class RecipeIR {

    private final String id;

    private final String sourceMod;

    private final String categoryKey;

    private final List<IngredientSlot> inputs;

    private final List<IngredientSlot> outputs;

    private final List<IngredientSlot> catalysts;

    private final List<FluidSlot> fluidInputs;

    private final List<FluidSlot> fluidOutputs;

    private final long energyCost; // -1 = N/A

    private final int duration; // -1 = N/A

    private final List<ConditionEntry> conditions;

    private final List<WidgetDescriptor> widgets;

    private final boolean isInfoRecipe;

    private final String displayName;

    private final String displayNameTranslationKey;

    private final List<String> displayNameArgs;

    /**
     * Called only from Builder.build, so the id check always runs before construction.
     */
    private RecipeIR(Builder builder) {
        this.id = builder.id;
        this.sourceMod = builder.sourceMod;
        this.categoryKey = builder.categoryKey;
        // List.copyOf gives unmodifiable copies, so the getters can return the fields directly,
        // and adding to the builder after build leaves this instance unchanged; a null slot added
        // to the builder makes this line throw NullPointerException.
        this.inputs = List.copyOf(builder.inputs);
        this.outputs = List.copyOf(builder.outputs);
        this.catalysts = List.copyOf(builder.catalysts);
        this.fluidInputs = List.copyOf(builder.fluidInputs);
        this.fluidOutputs = List.copyOf(builder.fluidOutputs);
        this.energyCost = builder.energyCost;
        this.duration = builder.duration;
        this.conditions = List.copyOf(builder.conditions);
        this.widgets = List.copyOf(builder.widgets);
        this.isInfoRecipe = builder.isInfoRecipe;
        this.displayName = builder.displayName;
        this.displayNameTranslationKey = builder.displayNameTranslationKey;
        // A null args list, which comes from the two-argument translation-key setter or from no
        // key being set, becomes an empty list, so getDisplayNameArgs never returns null.
        this.displayNameArgs = builder.displayNameArgs == null ? List.of() : List.copyOf(builder.displayNameArgs);
    }

    // ───────── Getters ─────────

    public String getId() { return id; }
    public String getSourceMod() { return sourceMod; }
    public String getCategoryKey() { return categoryKey; }
    public List<IngredientSlot> getInputs() { return inputs; }
    public List<IngredientSlot> getOutputs() { return outputs; }
    public List<IngredientSlot> getCatalysts() { return catalysts; }
    public List<FluidSlot> getFluidInputs() { return fluidInputs; }
    public List<FluidSlot> getFluidOutputs() { return fluidOutputs; }
    public long getEnergyCost() { return energyCost; }
    public int getDuration() { return duration; }
    public List<ConditionEntry> getConditions() { return conditions; }
    public List<WidgetDescriptor> getWidgets() { return widgets; }
    public boolean isInfoRecipe() { return isInfoRecipe; }
    public String getDisplayName() { return displayName; }
    public String getDisplayNameTranslationKey() { return displayNameTranslationKey; }
    public List<String> getDisplayNameArgs() { return displayNameArgs; }

    // ───────── Builder ─────────

    public static Builder builder() {
        // Each call returns a fresh builder holding the defaults below.
        return new Builder();
    }

    public static class Builder {
        private String id;
        /**
         * These empty-string defaults mean the matching getters return "" rather than null when
         * the setter was never called.
         */
        private String sourceMod = "";
        private String categoryKey = "";
        private final List<IngredientSlot> inputs = new ArrayList<>();
        private final List<IngredientSlot> outputs = new ArrayList<>();
        private final List<IngredientSlot> catalysts = new ArrayList<>();
        private final List<FluidSlot> fluidInputs = new ArrayList<>();
        private final List<FluidSlot> fluidOutputs = new ArrayList<>();
        /**
         * Starts at the -1 marker; the setters store any value without checking it.
         */
        private long energyCost = -1;
        private int duration = -1;
        private final List<ConditionEntry> conditions = new ArrayList<>();
        private final List<WidgetDescriptor> widgets = new ArrayList<>();
        private boolean isInfoRecipe = false;
        private String displayName = "";
        /**
         * Stays null unless one of the translation-key setters runs; both of those setters also
         * set displayNameArgs.
         */
        private String displayNameTranslationKey;
        private List<String> displayNameArgs;

        public Builder id(String id) { this.id = id; return this; }

        public Builder sourceMod(String sourceMod) { this.sourceMod = sourceMod; return this; }

        public Builder categoryKey(String categoryKey) { this.categoryKey = categoryKey; return this; }

        /**
         * Appends keep call order, and a slot added twice appears twice.
         */
        public Builder addInput(IngredientSlot slot) { this.inputs.add(slot); return this; }

        public Builder addOutput(IngredientSlot slot) { this.outputs.add(slot); return this; }

        public Builder addCatalyst(IngredientSlot slot) { this.catalysts.add(slot); return this; }

        public Builder addFluidInput(FluidSlot slot) { this.fluidInputs.add(slot); return this; }

        public Builder addFluidOutput(FluidSlot slot) { this.fluidOutputs.add(slot); return this; }

        public Builder energyCost(long energyCost) { this.energyCost = energyCost; return this; }

        public Builder duration(int duration) { this.duration = duration; return this; }

        public Builder addCondition(ConditionEntry condition) { this.conditions.add(condition); return this; }

        public Builder addWidget(WidgetDescriptor widget) { this.widgets.add(widget); return this; }

        public Builder isInfoRecipe(boolean isInfoRecipe) { this.isInfoRecipe = isInfoRecipe; return this; }

        public Builder displayName(String displayName) { this.displayName = displayName; return this; }

        /**
         * Stores args as given, even null; the constructor turns null into an empty list and
         * copies anything else.
         */
        public Builder displayNameTranslationKey(String key, List<String> args) {
            this.displayNameTranslationKey = key;
            this.displayNameArgs = args;
            return this;
        }

        /**
         * Resets args to empty, which clears any args set by an earlier call.
         */
        public Builder displayNameTranslationKey(String key) {
            this.displayNameTranslationKey = key;
            this.displayNameArgs = List.of();
            return this;
        }

        /**
         * Rejects a null, empty or whitespace-only id, such as "  ", with IllegalStateException.
         * No other field is checked, and building leaves the builder usable for further builds.
         */
        public RecipeIR build() {
            if (id == null || id.isBlank()) {
                throw new IllegalStateException("RecipeIR id must not be blank");
            }
            return new RecipeIR(this);
        }
    }
}
