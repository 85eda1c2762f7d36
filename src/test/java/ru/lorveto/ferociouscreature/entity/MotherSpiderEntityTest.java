/*
 * Checks the Mother Spider in an Arena. The shared fight, sparing, dropped-move and reaction
 * checks go to Arena's helpers. The scenarios test her spit, grapple and web-burst minions. Each
 * one kites the player at a set distance until a spit, a grapple hold or cave spiders appear, then
 * ticks the world and asserts on the spit's path, the player's effects and position, the packets
 * sent to their client, the minions' tags and targets, and her health.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.level.GameType;

import ru.lorveto.ferociouscreature.registry.ModEntities;

class MotherSpiderEntityTest {
    @Test
    void fightsASurvivalPlayer() {
        Arena.fight(ModEntities.MOTHER_SPIDER, MotherSpiderEntity::getMotherSpiderAction);
    }

    @Test
    void sparesCreativeAndSpectatorPlayers() {
        Arena.sparesCreativeAndSpectators(ModEntities.MOTHER_SPIDER, 11.5D);
    }

    @Test
    void dropsItsMoveWhenTheTargetIsLost() {
        // Every action but 0 and 6 must be cleared. 6 is the stun seen in
        // heavyHitsSometimesStunHer.
        Arena.dropsActionWhenTargetIsLost(ModEntities.MOTHER_SPIDER, MotherSpiderEntity::getMotherSpiderAction, action -> action != 0 && action != 6);
    }

    @Test
    void dropsItsMoveWhenKilled() {
        Arena.dropsActionWhenKilled(ModEntities.MOTHER_SPIDER, MotherSpiderEntity::getMotherSpiderAction, action -> action != 0 && action != 6);
    }

    @Test
    void heavyHitsSometimesStunHer() {
        // At 325 health a 11.5 hit yields only action 0; 12.0 can also stun her into 6.
        assertEquals(Set.of(0), Arena.reactions(ModEntities.MOTHER_SPIDER, 325.0F, 11.5F, MotherSpiderEntity::getMotherSpiderAction));
        assertEquals(Set.of(0, 6), Arena.reactions(ModEntities.MOTHER_SPIDER, 325.0F, 12.0F, MotherSpiderEntity::getMotherSpiderAction));
    }

    /**
     * At range she spits; the spit rises and falls on its way and poisons the player it hits.
     */
    @Test
    void spitArcsOntoThePlayerAndPoisonsThem() {
        Arena arena = new Arena();
        MotherSpiderEntity spider = arena.spawn(ModEntities.MOTHER_SPIDER, 12.5D);
        assertTrue(arena.kite(spider, 12.0D, action -> action == 0, MotherSpiderEntity::getMotherSpiderAction,
                () -> !arena.all(SpiderSpitProjectileEntity.class).isEmpty()));
        SpiderSpitProjectileEntity spit = arena.all(SpiderSpitProjectileEntity.class).get(0);
        List<Double> heights = new ArrayList<>();
        // List.add always returns true, so the lambda records the spit's height on each tick and
        // stops once it is removed.
        assertTrue(arena.tickUntil(40, () -> heights.add(spit.getY()) && spit.isRemoved()));
        double top = heights.stream().mapToDouble(Double::doubleValue).max().orElseThrow();
        // The peak must exceed both the first sample and the second-to-last by over 0.3. The last
        // sample is left out because it is the one taken on the tick of removal.
        assertTrue(top > heights.get(0) + 0.3D && top > heights.get(heights.size() - 2) + 0.3D);
        assertTrue(arena.hurt());
        assertTrue(arena.player.hasEffect(MobEffects.POISON));
    }

    @Test
    void spitIsPoppedByAPlayerNotByHerAndEndsOnAWall() {
        Arena.shotsPopAndStopAtWalls(ModEntities.MOTHER_SPIDER, MotherSpiderEntity::getMotherSpiderAction, SpiderSpitProjectileEntity.class, 12.0D);
    }

    /**
     * Just beyond her claws she only grapples: she pulls the player in before her front legs and
     * holds them there, slowed, while they try to walk away, telling their client of each pull.
     */
    @Test
    void grappleHoldsThePlayerInFrontOfHer() {
        Arena arena = new Arena();
        MotherSpiderEntity spider = arena.spawn(ModEntities.MOTHER_SPIDER, 5.3D);
        assertTrue(arena.kite(spider, 4.8D, action -> action == 0, MotherSpiderEntity::getMotherSpiderAction, spider::isGrappleHolding));
        // Amplifier 5 is slowness at level six.
        assertEquals(5, arena.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // Each tick adds -0.1 to the player's x motion; the hold must still end within 31 ticks.
        assertTrue(arena.tickUntil(31, () -> {
            arena.player.setDeltaMovement(arena.player.getDeltaMovement().add(-0.1D, 0.0D, 0.0D));
            return !spider.isGrappleHolding();
        }));
        // The squared distance shows the player is still held within 4 blocks.
        assertTrue(spider.distanceToSqr(arena.player) < 4.0D * 4.0D);
        // At least one entity motion packet must have been sent to the player's connection.
        assertTrue(arena.player.connection.sent.stream().anyMatch(ClientboundSetEntityMotionPacket.class::isInstance));
    }

    /**
     * Her web burst calls cave spiders tagged as hers that join the fight; once the fight is over
     * they come back and she absorbs them, healing.
     */
    @Test
    void webBurstMinionsFightThenReturnToBeAbsorbed() {
        Arena arena = new Arena();
        // Spawned at 20.5 and kited at 12.0, she keeps out of claw and grapple reach, so the web
        // burst is what fills the stop condition.
        MotherSpiderEntity spider = arena.spawn(ModEntities.MOTHER_SPIDER, 20.5D);
        assertTrue(arena.kite(spider, 12.0D, action -> action == 0, MotherSpiderEntity::getMotherSpiderAction,
                () -> !arena.all(CaveSpider.class).isEmpty()));
        List<CaveSpider> minions = arena.all(CaveSpider.class);
        for (CaveSpider minion : minions) {
            // Each minion has exactly these two tags, the second holding her UUID, and targets the
            // player.
            assertEquals(Set.of("ferocious_mother_spider_minion", "ferocious_mother_spider_owner_" + spider.getUUID()), minion.getTags());
            assertEquals(arena.player, minion.getTarget());
        }
        // The 40 hit leaves her at 285. Going creative ends the fight, so the minions return and
        // are absorbed within 100 ticks.
        spider.hurt(arena.hit(), 40.0F);
        arena.player.setGameMode(GameType.CREATIVE);
        assertTrue(arena.tickUntil(100, () -> arena.all(CaveSpider.class).isEmpty()));
        // Each absorbed minion heals 8, so three minions would leave her at 285 + 24 = 309.
        assertEquals(285.0F + 8.0F * minions.size(), spider.getHealth());
    }
}
