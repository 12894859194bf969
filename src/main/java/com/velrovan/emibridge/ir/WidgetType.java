package com.velrovan.emibridge.ir;

/**
 * Kinds of recipe widget. Reordering these constants changes their ordinal() values.
 */
public enum WidgetType {
    ENERGY_BAR,
    FLUID_TANK,
    PROGRESS_ARROW,
    CHANCE_OUTPUT,
    TEXT,
    CATALYST,
    DIMENSION,
    BIOME,
    CUSTOM
}
