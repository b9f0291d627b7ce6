// Stand-in for Forge's config event, posted on the mod bus once the configs are read.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

public class ModConfigEvent extends Event {
}
