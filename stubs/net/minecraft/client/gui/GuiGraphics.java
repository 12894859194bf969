// Stand-in for Minecraft's GuiGraphics: no renderer here, it only records what is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {

    private final List<String> drawn = new ArrayList<>();

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height,
                     int textureWidth, int textureHeight) {
        drawn.add("blit " + texture + " at " + x + "," + y + " from " + u + "," + v + " " + width + "x" + height);
    }

    public List<String> getDrawn() {
        return drawn;
    }
}
