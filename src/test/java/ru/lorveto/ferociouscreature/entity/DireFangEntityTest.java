/*
 * Runs the shared Arena boss checks on the Dire Fang and adds its own: the opening roar and the
 * one below two thirds health, flinching from heavy hits, and stone particles from heavy blows.
 * Its action number is the state read throughout: 0 for none, 1 during the roar, 2 to 7 inclusive
 * for offensive moves and 8 for the flinch, as these tests use them. Each test builds its own
 * Arena, so no state carries over between them.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import ru.lorveto.ferociouscreature.registry.ModEntities;

class DireFangEntityTest {
    @Test
    void fightsASurvivalPlayer() {
        // A non-zero action counts as the boss having started a move.
        Arena.fight(ModEntities.DIREFANG, DireFangEntity::getDireFangAction);
    }

    @Test
    void sparesCreativeAndSpectatorPlayers() {
        // The boss stands at x 8.5, beyond the creative player at 1.6 and the spectator at 2.4.
        Arena.sparesCreativeAndSpectators(ModEntities.DIREFANG, 8.5D);
    }

    @Test
    void dropsItsMoveWhenTheTargetIsLost() {
        // Only actions 2 to 7 count as offensive; the roar (1) and the flinch (8) do not.
        Arena.dropsActionWhenTargetIsLost(ModEntities.DIREFANG, DireFangEntity::getDireFangAction, action -> action >= 2 && action <= 7);
    }

    @Test
    void dropsItsMoveWhenKilled() {
        Arena.dropsActionWhenKilled(ModEntities.DIREFANG, DireFangEntity::getDireFangAction, action -> action >= 2 && action <= 7);
    }

    /**
     * The opening roar pushes the player back, and their client is told of it; the next roar
     * waits for the drop below two thirds.
     */
    @Test
    void roarsOnEngagingAndAgainBelowTwoThirds() {
        Arena arena = new Arena();
        DireFangEntity boss = arena.spawn(ModEntities.DIREFANG, 4.5D);
        // The roar must begin within the very first tick after spawning.
        assertTrue(arena.tickUntil(1, () -> boss.getDireFangAction() == 1));
        assertTrue(arena.tickUntil(50, () -> boss.getDireFangAction() != 1));
        // The player started at x 0.5 with the boss at 4.5, so ending below -0.5 means a push of
        // more than a block away from it.
        assertTrue(arena.player.getX() < -0.5D);
        // The player's connection records the packets it sends; at least one must carry the
        // player's new motion.
        assertTrue(arena.player.connection.sent.stream().anyMatch(ClientboundSetEntityMotionPacket.class::isInstance));
        // No second roar may come in the 200 ticks after the first, while health stays full.
        assertFalse(arena.tickUntil(200, () -> boss.getDireFangAction() == 1));
        boss.hurt(arena.hit(), 90.0F);
        // After the 90-point hit, the roar must come back within 200 ticks.
        assertTrue(arena.tickUntil(200, () -> boss.getDireFangAction() == 1));
    }

    @Test
    void flinchesFromHeavyHitsOnceBelowTwoThirds() {
        // At 250 health even a 30-point hit never flinches it; at 150 a 9.5-point hit never does,
        // while 10-point hits flinch it on some of the 80 hits and not on others.
        assertEquals(Set.of(0), Arena.reactions(ModEntities.DIREFANG, 250.0F, 30.0F, DireFangEntity::getDireFangAction));
        assertEquals(Set.of(0), Arena.reactions(ModEntities.DIREFANG, 150.0F, 9.5F, DireFangEntity::getDireFangAction));
        assertEquals(Set.of(0, 8), Arena.reactions(ModEntities.DIREFANG, 150.0F, 10.0F, DireFangEntity::getDireFangAction));
    }

    @Test
    void heavyBlowsCrackTheGroundItStandsOn() {
        Arena arena = new Arena();
        arena.spawn(ModEntities.DIREFANG, 4.5D);
        // The level's live list of sent particles; reading it later sees everything sent
        // meanwhile.
        List<ServerLevel.SentParticles> particles = arena.world.level.particles;
        // Waits up to 600 ticks for the first particle drawn from a block.
        assertTrue(arena.tickUntil(600, () -> particles.stream().anyMatch(sent -> sent.type() instanceof BlockParticleOption)));
        // More than 20 block particles must have been sent in all.
        assertTrue(particles.stream().filter(sent -> sent.type() instanceof BlockParticleOption).count() > 20);
        // Each sent particle is cast to a block particle, so any other particle type in the list
        // fails the test, as does one showing a block other than the stone floor.
        assertTrue(particles.stream().allMatch(sent -> ((BlockParticleOption) sent.type()).getState().is(Blocks.STONE)));
    }
}
