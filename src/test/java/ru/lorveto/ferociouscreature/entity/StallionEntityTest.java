/*
 * Checks the stallion in a TestWorld: the variant from its spawn egg surviving save and load, its
 * flight from a mob that hurts it or a sprinting player, and taming by temper. The tests spawn
 * stallions and a player, tick the world and measure movement with fastestStep. They compare its
 * fastest tick against the stroll step, so a stroll counts as calm and anything over it by 0.1
 * counts as flight.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.phys.Vec3;

import ru.lorveto.ferociouscreature.TestWorld;
import ru.lorveto.ferociouscreature.registry.ModEntities;
import ru.lorveto.ferociouscreature.registry.ModItems;

class StallionEntityTest {
    /**
     * A stroll walks at 0.7 times the movement speed of 0.28, a flight at 1.35 or 1.4 times it.
     */
    private static final double STROLL_STEP = 0.7D * 0.28D;

    @Test
    void eggStallionKeepsItsVariantThroughSaveAndFleesAtASprintWhenHurtByAMob() {
        TestWorld world = new TestWorld(24);
        ServerPlayer player = world.player(20.5D, 64.0D, 20.5D);
        Set<Integer> variants = new HashSet<>();
        StallionEntity stallion = null;
        // Each of 40 eggs is saved and loaded into a fresh stallion to compare variants. All but
        // the last are discarded, and the last is kept for the flight check.
        for (int i = 0; i < 40; i++) {
            stallion = world.useEgg(player, ModItems.STALLION_SPAWN_EGG.get(), new BlockPos(0, 63, 0), StallionEntity.class);
            StallionEntity loaded = ModEntities.STALLION.get().create(world.level);
            loaded.load(stallion.saveWithoutId(new CompoundTag()));
            assertEquals(stallion.getColorVariant(), loaded.getColorVariant());
            variants.add(loaded.getColorVariant());
            if (i < 39) {
                stallion.discard();
            }
        }
        // Across 40 eggs all three variants 0, 1 and 2 must show up.
        assertEquals(Set.of(0, 1, 2), variants);

        CaveSpider spider = world.spawn(EntityType.CAVE_SPIDER, 2.5D, 64.0D, 0.5D);
        // The damage source is the cave spider's attack, so the stallion is hurt by a mob.
        stallion.hurt(world.level.damageSources().mobAttack(spider), 1.0F);
        assertTrue(fastestStep(world, stallion, 40) > STROLL_STEP + 0.1D);
        assertTrue(stallion.isSprinting());
    }

    @Test
    void aTemperOfAHundredAlwaysTamesAHorseButAStallionOnlyAtItsMaxTemperOf300() {
        TestWorld world = new TestWorld(8);
        ServerPlayer player = world.player(0.5D, 64.0D, 0.5D);
        AbstractHorse horse = world.spawn(EntityType.HORSE, 2.5D, 64.0D, 0.5D);
        // A horse with temper 100 must tame on a single interaction.
        horse.setTemper(100);
        player.interactOn(horse, InteractionHand.MAIN_HAND);
        world.tick(1);
        assertTrue(horse.isTamed());

        int thrown = 0;
        // Each of 20 stallions gets temper 100 first. Any that stays untamed is counted and must
        // then tame at 300, and at least one in 20 must fail at 100.
        for (int i = 0; i < 20; i++) {
            StallionEntity stallion = world.spawn(ModEntities.STALLION.get(), 2.5D, 64.0D, 0.5D);
            stallion.setTemper(100);
            player.interactOn(stallion, InteractionHand.MAIN_HAND);
            world.tick(1);
            if (!stallion.isTamed()) {
                thrown++;
                stallion.setTemper(300);
                player.interactOn(stallion, InteractionHand.MAIN_HAND);
                world.tick(1);
                assertTrue(stallion.isTamed());
            }
            stallion.discard();
        }
        assertTrue(thrown > 0);
    }

    @Test
    void runsFromASprintingPlayerButNotAWalkingOneNorOnceTamed() {
        TestWorld world = new TestWorld(32);
        ServerPlayer player = world.player(4.5D, 64.0D, 0.5D);
        StallionEntity stallion = world.spawn(ModEntities.STALLION.get(), 0.5D, 64.0D, 0.5D);
        // With the player walking 4 blocks off, no tick may exceed the stroll step, allowing
        // 1.0E-6 for rounding.
        assertTrue(fastestStep(world, stallion, 40) <= STROLL_STEP + 1.0E-6D);
        // A stroll may have taken it out of reach.
        player.moveTo(stallion.getX() + 4.0D, 64.0D, stallion.getZ(), 0.0F, 0.0F);
        player.setSprinting(true);
        assertTrue(fastestStep(world, stallion, 40) > STROLL_STEP + 0.1D);
        // After fleeing the sprinting player it must end up more than 8 blocks away, compared as
        // squared distances.
        assertTrue(stallion.distanceToSqr(player) > 8.0D * 8.0D);

        player.setSprinting(false);
        StallionEntity tamed = world.spawn(ModEntities.STALLION.get(), player.getX(), 64.0D, player.getZ() + 4.0D);
        tamed.setTemper(300);
        player.interactOn(tamed, InteractionHand.MAIN_HAND);
        world.tick(1);
        // The player is put off the tamed stallion so it moves on its own before sprinting is
        // turned on again.
        tamed.ejectPassengers();
        player.setSprinting(true);
        assertTrue(tamed.isTamed());
        assertTrue(fastestStep(world, tamed, 40) <= STROLL_STEP + 1.0E-6D);
    }

    /**
     * Ticks the world once per step and returns the longest horizontal move in any one tick.
     * Vertical motion is left out, so jumps do not count as speed.
     */
    private static double fastestStep(TestWorld world, StallionEntity stallion, int ticks) {
        double fastest = 0.0D;
        for (int i = 0; i < ticks; i++) {
            Vec3 before = stallion.position();
            world.tick(1);
            fastest = Math.max(fastest, stallion.position().subtract(before).horizontalDistance());
        }
        return fastest;
    }
}
