// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTabs, for running the mod here.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Defines only the spawn-eggs tab key, unlike Minecraft, which defines every tab.
 */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = ResourceKey.create(
            ResourceKey.<CreativeModeTab>createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab")),
            ResourceLocation.withDefaultNamespace("spawn_eggs"));

    private CreativeModeTabs() {
    }
}
