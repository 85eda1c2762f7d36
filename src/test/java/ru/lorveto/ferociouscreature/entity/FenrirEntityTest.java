/*
 * Checks the Fenrir in an Arena. Its shared fight, sparing and dropped-move checks are handed to
 * Arena's helpers with the action getter and a predicate. Two scenarios kite the player at set
 * distances until crystal block displays appear, then tick the world and assert on their heights,
 * states and removal, on the player's effects and on the Fenrir's action.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import ru.lorveto.ferociouscreature.registry.ModEntities;

class FenrirEntityTest {
    @Test
    void fightsASurvivalPlayer() {
        Arena.fight(ModEntities.FENRIR, FenrirEntity::getFenrirAction);
    }

    @Test
    void sparesCreativeAndSpectatorPlayers() {
        Arena.sparesCreativeAndSpectators(ModEntities.FENRIR, 11.5D);
    }

    @Test
    void dropsItsMoveWhenTheTargetIsLost() {
        // Actions 1 to 3 must be cleared both when the target is lost and when it dies.
        Arena.dropsActionWhenTargetIsLost(ModEntities.FENRIR, FenrirEntity::getFenrirAction, action -> action >= 1 && action <= 3);
    }

    @Test
    void dropsItsMoveWhenKilled() {
        Arena.dropsActionWhenKilled(ModEntities.FENRIR, FenrirEntity::getFenrirAction, action -> action >= 1 && action <= 3);
    }

    /**
     * A player keeping just out of reach gets slammed: the pillars come up out of the floor under
     * them, strike once fully risen, and sink away to nothing once the fight is over.
     */
    @Test
    void slamPillarsRiseStrikeAndSinkAway() {
        Arena arena = new Arena();
        FenrirEntity fenrir = arena.spawn(ModEntities.FENRIR, 4.5D);
        // At 3.9 blocks, just out of reach, the kite stops as soon as any block display exists;
        // its predicate accepts every action.
        assertTrue(arena.kite(fenrir, 3.9D, action -> true, FenrirEntity::getFenrirAction, () -> !arena.all(Display.BlockDisplay.class).isEmpty()));
        assertEquals(2, fenrir.getFenrirAction());
        List<Display.BlockDisplay> parts = arena.all(Display.BlockDisplay.class);
        // Each part must start below 64, the height the player stands at.
        assertTrue(parts.stream().allMatch(part -> part.getY() < 64.0D));
        assertTrue(arena.tickUntil(20, arena::hurt));
        assertTrue(arena.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Fully risen, the lowest part sits at exactly 64 and at least one amethyst bud reaches 66
        // or higher.
        assertEquals(64.0D, parts.stream().mapToDouble(Display.BlockDisplay::getY).min().orElseThrow(), 1.0E-6D);
        assertTrue(parts.stream().anyMatch(part -> part.getBlockState().is(Blocks.LARGE_AMETHYST_BUD) && part.getY() >= 66.0D));
        // Switching the player to creative ends the fight, which must clear every display within
        // 40 ticks.
        arena.player.setGameMode(GameType.CREATIVE);
        assertTrue(arena.tickUntil(40, () -> arena.all(Display.BlockDisplay.class).isEmpty()));
        assertTrue(parts.stream().allMatch(Display.BlockDisplay::isRemoved));
    }

    /**
     * Below half health, at a player keeping out of its reach, it only bursts: shards fly at the
     * player and strike, then pillars rise; killing the Fenrir takes every crystal with it.
     */
    @Test
    void burstShardsStrikeAndEveryCrystalGoesWithTheFenrir() {
        Arena arena = new Arena();
        FenrirEntity fenrir = arena.spawn(ModEntities.FENRIR, 7.5D);
        // A 240 hit before the kite sets up the below-half-health case the Javadoc describes.
        fenrir.hurt(arena.hit(), 240.0F);
        assertTrue(arena.kite(fenrir, 7.0D, action -> action == 0, FenrirEntity::getFenrirAction, () -> !arena.all(Display.BlockDisplay.class).isEmpty()));
        assertEquals(3, fenrir.getFenrirAction());
        List<Display.BlockDisplay> shards = arena.all(Display.BlockDisplay.class);
        // The first shard's squared distance to the player must shrink over 8 ticks.
        double start = shards.get(0).distanceToSqr(arena.player);
        arena.world.tick(8);
        assertTrue(shards.get(0).distanceToSqr(arena.player) < start);
        // The first shard is removed within 30 ticks with the player hurt, the rest within 5 more,
        // and new displays, the pillars, appear within 40.
        assertTrue(arena.tickUntil(30, () -> shards.stream().anyMatch(Display.BlockDisplay::isRemoved)));
        assertTrue(arena.hurt());
        assertTrue(arena.tickUntil(5, () -> shards.stream().allMatch(Display.BlockDisplay::isRemoved)));
        assertTrue(arena.tickUntil(40, () -> !arena.all(Display.BlockDisplay.class).isEmpty()));
        // A 1000 hit kills it, and once it is removed within 25 ticks no display may remain.
        fenrir.hurt(arena.hit(), 1000.0F);
        assertTrue(arena.tickUntil(25, fenrir::isRemoved));
        assertEquals(List.of(), arena.all(Display.BlockDisplay.class));
    }
}
