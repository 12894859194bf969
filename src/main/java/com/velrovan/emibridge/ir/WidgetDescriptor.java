package com.velrovan.emibridge.ir;

import java.util.Map;

/**
 * Describes one extra widget of a recipe: its kind, its place and size, and properties that its
 * renderer reads (for example "energy", "time", "text", "color").
 */
public class WidgetDescriptor {

    private final WidgetType type;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Map<String, Object> properties;

    public WidgetDescriptor(WidgetType type, int x, int y, int width, int height, Map<String, Object> properties) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.properties = properties;
    }

    public WidgetType getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
