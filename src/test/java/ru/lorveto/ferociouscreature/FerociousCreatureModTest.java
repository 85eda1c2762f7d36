/*
 * Checks the wiring FerociousCreatureMod sets up, in a loaded world. The first test checks that
 * every holder in the three registers is bound, that each creature gets its expected maximum
 * health, and that the spawn-egg tab lists the six eggs in order. The second test uses each tab
 * egg on a floor block and checks what spawns, where it stands and that one egg is used.
 */
package ru.lorveto.ferociouscreature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;

import ru.lorveto.ferociouscreature.registry.ModEntities;
import ru.lorveto.ferociouscreature.registry.ModItems;
import ru.lorveto.ferociouscreature.registry.ModSounds;

class FerociousCreatureModTest {
    @Test
    void loadingBindsTheRegistersGivesAttributesAndFillsTheSpawnEggTab() throws IllegalAccessException {
        TestWorld world = new TestWorld(2);
        // getFields returns only public fields and field.get(null) reads static ones, so public
        // static holders are what gets checked; the field name labels any failure.
        for (Class<?> register : List.of(ModEntities.class, ModItems.class, ModSounds.class)) {
            for (Field field : register.getFields()) {
                if (DeferredHolder.class.isAssignableFrom(field.getType())) {
                    assertTrue(((DeferredHolder<?, ?>) field.get(null)).isBound(), field.getName());
                }
            }
        }

        // Values each class's createAttributes must produce; changing a creature's maximum health
        // there means changing it here.
        Map<EntityType<? extends Mob>, Float> maxHealth = Map.of(
                ModEntities.STALLION.get(), 60.0F, ModEntities.TIGER.get(), 48.0F, ModEntities.DIREFANG.get(), 250.0F,
                ModEntities.FENRIR.get(), 460.0F, ModEntities.MOTHER_SPIDER.get(), 325.0F, ModEntities.DRACULA.get(), 400.0F);
        maxHealth.forEach((type, health) -> assertEquals(health, type.create(world.level).getMaxHealth(), type.toString()));

        // Order matters: this list must match the accept calls in addToCreativeTabs one for one.
        assertEquals(
                List.of(ModItems.STALLION_SPAWN_EGG.get(), ModItems.TIGER_SPAWN_EGG.get(), ModItems.DIREFANG_SPAWN_EGG.get(),
                        ModItems.FENRIR_SPAWN_EGG.get(), ModItems.MOTHER_SPIDER_SPAWN_EGG.get(), ModItems.DRACULA_SPAWN_EGG.get()),
                TestWorld.LOADER.spawnEggs.getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toList()));
    }

    @Test
    void eachSpawnEggUsedOnABlockSpawnsItsCreatureOnTop() {
        TestWorld world = new TestWorld(40);
        ServerPlayer player = world.player(0.5D, 64.0D, 0.5D);
        int x = -30;
        for (ItemStack tabEgg : TestWorld.LOADER.spawnEggs.getDisplayItems()) {
            Item egg = tabEgg.getItem();
            // Two eggs, so a count of 1 afterwards shows exactly one was used.
            ItemStack stack = new ItemStack(egg, 2);
            // x is raised before use, so the floors sit at x -20, -10, 0, 10, 20 and 30 on row z
            // 20, far enough apart that the box below never reaches a neighbour's mob.
            BlockPos floor = new BlockPos(x += 10, 63, 20);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            player.gameMode.useItemOn(player, world.level, stack, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(floor.getX() + 0.5D, 64.0D, floor.getZ() + 0.5D), Direction.UP, floor, false));

            // The one-block space above the floor grown by 0.1 on each side, so a mob standing
            // exactly on its bounds still counts.
            List<Mob> spawned = world.level.getEntitiesOfClass(Mob.class, new AABB(floor.above()).inflate(0.1D));
            assertEquals(1, spawned.size(), egg.toString());
            // The cast requires every tab item to be a DeferredSpawnEggItem; the mob's type must
            // be the egg's type.
            assertEquals(((DeferredSpawnEggItem) egg).getType(), spawned.get(0).getType());
            // Feet at the centre of the floor block's top face, y 64.
            assertEquals(new Vec3(floor.getX() + 0.5D, 64.0D, floor.getZ() + 0.5D), spawned.get(0).position());
            assertEquals(1, stack.getCount());
        }
    }
}
