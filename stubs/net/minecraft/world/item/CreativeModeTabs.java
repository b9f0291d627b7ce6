// Stand-in for Minecraft's creative tab keys: each constant is one tab's key.
package net.minecraft.world.item;

public final class CreativeModeTabs {
    public static final CreativeModeTabs f_256869_ = new CreativeModeTabs("minecraft:tools_and_utilities");

    private final String id;

    private CreativeModeTabs(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
