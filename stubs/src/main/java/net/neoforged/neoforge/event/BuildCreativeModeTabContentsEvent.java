// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent, for running the mod here.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return this.tabKey;
    }

    /**
     * Writes straight into the tab; NeoForge's event collects entries the tab reads later.
     */
    @Override
    public void accept(ItemStack stack) {
        this.tab.getDisplayItems().add(stack);
    }
}
