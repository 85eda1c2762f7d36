/*
 * Entry point of the mod: the loader builds it with the mod event bus, and it hands that bus the
 * entity, item and sound registers plus two listeners. registerAttributes gives each of the six
 * creature types the attribute set from its own class's createAttributes. addToCreativeTabs adds
 * their six spawn eggs to the spawn-egg tab alone. Both listeners read ModEntities or ModItems
 * holders, so they depend on those registers being attached to the same bus in the constructor.
 */
package ru.lorveto.ferociouscreature;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import ru.lorveto.ferociouscreature.entity.DireFangEntity;
import ru.lorveto.ferociouscreature.entity.DraculaEntity;
import ru.lorveto.ferociouscreature.entity.FenrirEntity;
import ru.lorveto.ferociouscreature.entity.MotherSpiderEntity;
import ru.lorveto.ferociouscreature.entity.StallionEntity;
import ru.lorveto.ferociouscreature.entity.TigerEntity;
import ru.lorveto.ferociouscreature.registry.ModEntities;
import ru.lorveto.ferociouscreature.registry.ModItems;
import ru.lorveto.ferociouscreature.registry.ModSounds;

@Mod(FerociousCreatureMod.MOD_ID)
public final class FerociousCreatureMod {
    /**
     * Namespace of every id built by id(); ModClientEvents repeats this value as a literal in its
     * annotation, so a change must be made in both places.
     */
    public static final String MOD_ID = "ferocious_creature";

    /**
     * Built by the loader with the mod event bus. The three registers fill in when the
     * registration events reach that bus.
     */
    public FerociousCreatureMod(IEventBus modEventBus) {
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        modEventBus.addListener(FerociousCreatureMod::registerAttributes);
        modEventBus.addListener(FerociousCreatureMod::addToCreativeTabs);
    }

    /**
     * For example id("geo/dracula.geo.json") gives ferocious_creature:geo/dracula.geo.json, the
     * form the model classes use for their resource paths.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * A creature type left out here gets no attribute set; the mod test checks the resulting
     * maximum health of all six.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.STALLION.get(), StallionEntity.createAttributes().build());
        event.put(ModEntities.TIGER.get(), TigerEntity.createAttributes().build());
        event.put(ModEntities.DIREFANG.get(), DireFangEntity.createAttributes().build());
        event.put(ModEntities.FENRIR.get(), FenrirEntity.createAttributes().build());
        event.put(ModEntities.MOTHER_SPIDER.get(), MotherSpiderEntity.createAttributes().build());
        event.put(ModEntities.DRACULA.get(), DraculaEntity.createAttributes().build());
    }

    private static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Without this check the eggs would go into every tab whose contents are built; the order
        // of the accept calls below is the order the tests expect in the tab.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(ModItems.STALLION_SPAWN_EGG);
            event.accept(ModItems.TIGER_SPAWN_EGG);
            event.accept(ModItems.DIREFANG_SPAWN_EGG);
            event.accept(ModItems.FENRIR_SPAWN_EGG);
            event.accept(ModItems.MOTHER_SPIDER_SPAWN_EGG);
            event.accept(ModItems.DRACULA_SPAWN_EGG);
        }
    }
}
