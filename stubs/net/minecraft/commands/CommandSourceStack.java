// Stand-in for Minecraft's command source: it hands on what it is sent and has a permission level.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {

    private final int permissionLevel;
    private final MinecraftServer server;
    private final Consumer<Component> chat;

    public CommandSourceStack(int permissionLevel, MinecraftServer server, Consumer<Component> chat) {
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.chat = chat;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Ignores broadcastToAdmins; when it is true, Minecraft also relays the message to other
        // operators.
        chat.accept(message.get());
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
