// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory, for running the mod here.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    public ItemStack getSelected() {
        return this.items.get(this.selected);
    }

    /**
     * Does nothing here; Minecraft counts each change.
     */
    public void setChanged() {
    }
}
