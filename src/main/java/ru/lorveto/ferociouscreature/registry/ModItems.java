/*
 * Registers one spawn-egg item for each of the six mob types in ModEntities. The two projectile
 * types get no egg. Each egg takes the entity holder itself rather than the resolved EntityType,
 * so the type is looked up only when the egg is used.
 */
package ru.lorveto.ferociouscreature.registry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    /**
     * Must precede the egg fields, because static initialisation runs top to bottom and each egg
     * calls register on this field.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ferocious_creature");

    /**
     * The two hex ints are the egg's base colour and its spot colour. Registry names follow the
     * pattern of entity id plus "_spawn_egg".
     */
    public static final DeferredItem<Item> STALLION_SPAWN_EGG = ITEMS.register(
            "stallion_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.STALLION, 0x8B5A2B, 0xD8D2C5, new Item.Properties())
    );

    public static final DeferredItem<Item> TIGER_SPAWN_EGG = ITEMS.register(
            "tiger_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TIGER, 0xD27B2C, 0x1A1A1A, new Item.Properties())
    );

    public static final DeferredItem<Item> DIREFANG_SPAWN_EGG = ITEMS.register(
            "direfang_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DIREFANG, 0x3A2A1A, 0xCC2200, new Item.Properties())
    );

    public static final DeferredItem<Item> MOTHER_SPIDER_SPAWN_EGG = ITEMS.register(
            "mother_spider_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MOTHER_SPIDER, 0x1B1022, 0xB4376B, new Item.Properties())
    );

    public static final DeferredItem<Item> DRACULA_SPAWN_EGG = ITEMS.register(
            "dracula_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DRACULA, 0x160A18, 0x8B0E1A, new Item.Properties())
    );

    public static final DeferredItem<Item> FENRIR_SPAWN_EGG = ITEMS.register(
            "fenrir_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FENRIR, 0xD65FA3, 0xF4D8E8, new Item.Properties())
    );

    /**
     * Private so the class serves only as a holder of static registrations.
     */
    private ModItems() {
    }
}
