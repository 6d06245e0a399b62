// Stand-in for Minecraft's chat Component: a line of text. The stand-in server prints text only, so colours are dropped.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting style) {
        return this;
    }

    public String getString() {
        return text;
    }
}
