// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items, for running the mod here (the items the mod uses).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item SUGAR = new Item(new Item.Properties());
    public static final Item PINK_DYE = new Item(new Item.Properties());
    public static final Item WATER_BUCKET = new Item(new Item.Properties());
    public static final Item BUCKET = new Item(new Item.Properties());
    public static final Item BONE = new Item(new Item.Properties());
    public static final Item SPIDER_EYE = new Item(new Item.Properties());
    public static final Item ARROW = new Item(new Item.Properties());

    private Items() {
    }
}
