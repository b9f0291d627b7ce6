// Stand-in for Minecraft's ChatFormatting: the colours and styles the mod names (the stand-in server
// prints plain text).
package net.minecraft;

public enum ChatFormatting {
    RED, YELLOW, GRAY, GREEN, DARK_RED, ITALIC
}
