// Stand-in for Minecraft's NBT Tag: one value of saved data.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
