/*
 * Checks the tiger in a TestWorld: the variant of its spawn egg through save and load, attacks on
 * survival players, climbing by block type, its frozen, stalking and charging states, and ignoring
 * creative players. Each test builds its own small world, places a player and the tiger, ticks it
 * and asserts on the tiger's target, state, position or sprinting, or on the player's health.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import ru.lorveto.ferociouscreature.TestWorld;
import ru.lorveto.ferociouscreature.registry.ModEntities;
import ru.lorveto.ferociouscreature.registry.ModItems;

class TigerEntityTest {

    @Test
    void eggTigerKeepsItsVariantThroughSaveAndStrikesASurvivalPlayer() {
        TestWorld world = new TestWorld(16);
        ServerPlayer player = world.player(0.5D, 64.0D, 0.5D);
        Set<Integer> variants = new HashSet<>();
        TigerEntity tiger = null;
        // Of 20 eggs each is saved and loaded to compare variants, and only the last tiger is
        // kept; both variants 0 and 1 must appear.
        for (int i = 0; i < 20; i++) {
            tiger = world.useEgg(player, ModItems.TIGER_SPAWN_EGG.get(), new BlockPos(8, 63, 0), TigerEntity.class);
            TigerEntity loaded = ModEntities.TIGER.get().create(world.level);
            loaded.load(tiger.saveWithoutId(new CompoundTag()));
            assertEquals(tiger.getColorVariant(), loaded.getColorVariant());
            variants.add(loaded.getColorVariant());
            if (i < 19) {
                tiger.discard();
            }
        }
        assertEquals(Set.of(0, 1), variants);

        // Ticks up to 300 times, stopping at the player's first lost health.
        for (int i = 0; i < 300 && player.getHealth() == player.getMaxHealth(); i++) {
            world.tick(1);
        }
        assertEquals(player, tiger.getTarget());
        assertTrue(player.getHealth() < player.getMaxHealth());
    }

    @Test
    void climbsLogsAndLeavesButNotStone() {
        // The column's top face is at y 70. Over 67 on logs and leaves shows a real climb, under
        // 66 on stone shows none.
        assertTrue(this.highestClimb(Blocks.OAK_LOG) > 67.0D);
        assertTrue(this.highestClimb(Blocks.OAK_LEAVES) > 67.0D);
        assertTrue(this.highestClimb(Blocks.STONE) < 66.0D);
    }

    /**
     * A survival player stands on a column six blocks high; the tiger hunting them walks into it.
     */
    private double highestClimb(Block block) {
        TestWorld world = new TestWorld(12);
        // Blocks fill y 64 to 69, so the player at 70 stands on top, seven blocks from the tiger.
        for (int y = 64; y < 70; y++) {
            world.level.setBlockAndUpdate(new BlockPos(0, y, 0), block.defaultBlockState());
        }
        world.player(0.5D, 70.0D, 0.5D);
        TigerEntity tiger = world.spawn(ModEntities.TIGER.get(), 7.5D, 64.0D, 0.5D);
        // The highest Y the tiger reaches in 200 ticks is returned.
        double highest = 0.0D;
        for (int i = 0; i < 200; i++) {
            world.tick(1);
            highest = Math.max(highest, tiger.getY());
        }
        return highest;
    }

    @Test
    void freezesWhenSeenStalksUnseenThenPounces() {
        TestWorld world = new TestWorld(24);
        ServerPlayer player = world.player(0.5D, 64.0D, 0.5D);
        TigerEntity tiger = world.spawn(ModEntities.TIGER.get(), 0.5D, 64.0D, 18.5D);
        // A yaw of 0 faces +z, so the player looks at the tiger 18 blocks off and it must freeze
        // within 3 ticks.
        world.tick(3);
        assertEquals(TigerEntity.STATE_FROZEN, tiger.getTigerState());
        double frozenAt = tiger.getZ();
        world.tick(10);
        // Frozen, its z may drift by no more than 0.01 over 10 ticks.
        assertEquals(frozenAt, tiger.getZ(), 0.01D);

        // A yaw of 180 turns the player away, so within 20 ticks the tiger must stalk.
        player.setYRot(180.0F);
        world.tick(20);
        assertEquals(TigerEntity.STATE_STALKING, tiger.getTigerState());
        // Up to 200 ticks of stalking are allowed before it must charge at a sprint.
        for (int i = 0; i < 200 && tiger.getTigerState() == TigerEntity.STATE_STALKING; i++) {
            world.tick(1);
        }
        assertEquals(TigerEntity.STATE_CHARGING, tiger.getTigerState());
        assertTrue(tiger.isSprinting());
    }

    @Test
    void neverTargetsCreativePlayers() {
        TestWorld world = new TestWorld(12);
        ServerPlayer player = world.player(0.5D, 64.0D, 0.5D);
        player.setGameMode(GameType.CREATIVE);
        TigerEntity tiger = world.spawn(ModEntities.TIGER.get(), 4.5D, 64.0D, 0.5D);
        world.tick(20);
        // Even after a creative player hits it, the tiger must keep no target.
        tiger.hurt(world.level.damageSources().playerAttack(player), 1.0F);
        world.tick(20);
        assertNull(tiger.getTarget());
    }
}
