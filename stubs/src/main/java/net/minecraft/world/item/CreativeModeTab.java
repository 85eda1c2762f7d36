// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTab, for running the mod here.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final List<ItemStack> displayItems = new ArrayList<>();

    /**
     * Nothing here fills it, unlike Minecraft's built tabs.
     */
    public Collection<ItemStack> getDisplayItems() {
        return this.displayItems;
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            this.accept(new ItemStack(item));
        }
    }
}
