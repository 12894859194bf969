/*
 * Boots the mod by hand with no "jei" in the mod list and posts a client tick. Then it adds JEI
 * and a runtime and ticks again. Translation must still be incomplete, so the first tick without
 * JEI stops polling for good.
 */
package com.velrovan.emibridge;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velrovan.emibridge.command.EmibridgeCommand;
import com.velrovan.emibridge.config.EmiBridgeConfig;

import mezz.jei.common.Internal;
import mezz.jei.library.runtime.JeiRuntime;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class ClientTickWithoutJeiTest {

    @Test
    void withoutJeiTheTickStopsPolling() {
        // Registers the mod, builds its container and loads its config by hand, which is the setup
        // the tick handler needs.
        ModList.get().addMod(Emibridge.MODID, "1.0.0");
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(Emibridge.MODID, modBus);
        new Emibridge(modBus, container);
        modBus.register(EmiBridgeConfig.class);
        container.loadConfigs();
        // At this first tick "jei" is not in the mod list.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

        // Even if a runtime shows up later, polling has stopped.
        ModList.get().addMod("jei", "19.21.0");
        Internal.setRuntime(new JeiRuntime());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertFalse(EmibridgeCommand.isTranslationComplete());
    }
}
