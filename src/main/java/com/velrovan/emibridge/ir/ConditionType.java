/*
 * Six kinds of world condition, such as dimension, biome, weather or time.
 */
package com.velrovan.emibridge.ir;

public enum ConditionType {
    DIMENSION,
    BIOME,
    Y_LEVEL,
    LIGHT_LEVEL,
    WEATHER,
    TIME
}
