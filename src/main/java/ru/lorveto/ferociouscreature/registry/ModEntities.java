/*
 * Declares the mod's eight entity types and queues them on one deferred register under the
 * "ferocious_creature" namespace: six mobs and two projectiles. Each holder's supplier runs only
 * when the registry is populated, so the EntityType objects do not exist when the class loads.
 * Other code, such as the spawn eggs in ModItems, keeps the holder and resolves it later.
 * ENTITY_TYPES has to be attached to the mod event bus for any of these types to be registered.
 */
package ru.lorveto.ferociouscreature.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import ru.lorveto.ferociouscreature.entity.DireFangEntity;
import ru.lorveto.ferociouscreature.entity.DraculaBloodProjectileEntity;
import ru.lorveto.ferociouscreature.entity.DraculaEntity;
import ru.lorveto.ferociouscreature.entity.FenrirEntity;
import ru.lorveto.ferociouscreature.entity.MotherSpiderEntity;
import ru.lorveto.ferociouscreature.entity.SpiderSpitProjectileEntity;
import ru.lorveto.ferociouscreature.entity.StallionEntity;
import ru.lorveto.ferociouscreature.entity.TigerEntity;

public final class ModEntities {

    /**
     * Must stay declared above every holder: static fields initialise in textual order, and each
     * holder below calls register on this field while the class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "ferocious_creature");

    /**
     * The hitbox is the full size halved, giving 1.4 blocks wide by 1.6 tall. The tracking range
     * is in chunks, and updateInterval 3 sends position updates every third tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StallionEntity>> STALLION = ENTITY_TYPES.register(
            "stallion",
            () -> EntityType.Builder.of(StallionEntity::new, MobCategory.CREATURE)
                    .sized(2.8F * 0.5F, 3.2F * 0.5F)
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build("stallion")
    );

    /**
     * Same halving as the stallion but with the figures swapped, so the tiger is 1.6 wide by 1.4
     * tall, longer than it is high.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TigerEntity>> TIGER = ENTITY_TYPES.register(
            "tiger",
            () -> EntityType.Builder.of(TigerEntity::new, MobCategory.CREATURE)
                    .sized(3.2F * 0.5F, 2.8F * 0.5F)
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build("tiger")
    );

    /**
     * MONSTER places this mob under the hostile spawn cap rather than the CREATURE cap. At 5.75 by
     * 3.5 blocks it is the largest box here, and its wider 16-chunk tracking range keeps it
     * visible from farther away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DireFangEntity>> DIREFANG = ENTITY_TYPES.register(
            "direfang",
            () -> EntityType.Builder.of(DireFangEntity::new, MobCategory.MONSTER)
                    .sized(5.75F, 3.5F)
                    .clientTrackingRange(16)
                    .updateInterval(3)
                    .build("direfang")
    );

    public static final DeferredHolder<EntityType<?>, EntityType<FenrirEntity>> FENRIR = ENTITY_TYPES.register(
            "fenrir",
            () -> EntityType.Builder.of(FenrirEntity::new, MobCategory.MONSTER)
                    .sized(3.0F, 3.0F)
                    .clientTrackingRange(18)
                    .updateInterval(3)
                    .build("fenrir")
    );

    public static final DeferredHolder<EntityType<?>, EntityType<MotherSpiderEntity>> MOTHER_SPIDER = ENTITY_TYPES.register(
            "mother_spider",
            () -> EntityType.Builder.of(MotherSpiderEntity::new, MobCategory.MONSTER)
                    .sized(4.0F, 2.6F)
                    .clientTrackingRange(16)
                    .updateInterval(3)
                    .build("mother_spider")
    );

    public static final DeferredHolder<EntityType<?>, EntityType<DraculaEntity>> DRACULA = ENTITY_TYPES.register(
            "dracula",
            () -> EntityType.Builder.of(DraculaEntity::new, MobCategory.MONSTER)
                    .sized(3.4F, 3.8F)
                    .clientTrackingRange(18)
                    .updateInterval(3)
                    .build("dracula")
    );

    /**
     * MISC keeps the projectile out of the mob spawn caps. updateInterval 1 sends its position
     * every tick so the fast-moving 0.5-block box stays in sync on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpiderSpitProjectileEntity>> SPIDER_SPIT_PROJECTILE = ENTITY_TYPES.register(
            "spider_spit_projectile",
            () -> EntityType.Builder.of(SpiderSpitProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("spider_spit_projectile")
    );

    public static final DeferredHolder<EntityType<?>, EntityType<DraculaBloodProjectileEntity>> DRACULA_BLOOD_PROJECTILE = ENTITY_TYPES.register(
            "dracula_blood_projectile",
            () -> EntityType.Builder.of(DraculaBloodProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("dracula_blood_projectile")
    );

    /**
     * Private so the class serves only as a holder of static registrations.
     */
    private ModEntities() {
    }
}
