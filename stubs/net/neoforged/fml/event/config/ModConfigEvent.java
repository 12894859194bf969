// Stand-in for FML's ModConfigEvent: posted on the mod bus when a config file is loaded or changed.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

public class ModConfigEvent extends Event {
}
