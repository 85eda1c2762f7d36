// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component, for running the mod here.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /**
     * With no language files loaded, the key itself is the text.
     */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
