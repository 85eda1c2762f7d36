/*
 * Checks the Dracula boss against a player in an Arena. The shared fight, sparing, dropped-move,
 * reaction and projectile checks go to Arena's static helpers. Each helper gets the entity type,
 * the action getter and, where needed, a predicate or set of action numbers. The scenario tests
 * each build their own Arena and spawn him at a chosen distance. They tick the world and assert on
 * his action number, on the bats and lances present, and on the player's effects and health, so no
 * state carries from one test to the next.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.block.Blocks;

import ru.lorveto.ferociouscreature.registry.ModEntities;

class DraculaEntityTest {
    @Test
    void fightsASurvivalPlayer() {
        Arena.fight(ModEntities.DRACULA, DraculaEntity::getDraculaAction);
    }

    @Test
    void sparesCreativeAndSpectatorPlayers() {
        Arena.sparesCreativeAndSpectators(ModEntities.DRACULA, 11.5D);
    }

    @Test
    void dropsItsMoveWhenTheTargetIsLost() {
        // Any of these action numbers must be cleared once the target is lost. 7, 8 and 9 are the
        // ambush steps that opensWithAnAmbushFromTheCeiling sees before 10. The kill test below
        // demands this only of 1, 2, 3 and 12.
        Arena.dropsActionWhenTargetIsLost(ModEntities.DRACULA, DraculaEntity::getDraculaAction, action -> Set.of(1, 2, 3, 7, 8, 9, 11, 12).contains(action));
    }

    @Test
    void dropsItsMoveWhenKilled() {
        Arena.dropsActionWhenKilled(ModEntities.DRACULA, DraculaEntity::getDraculaAction, action -> Set.of(1, 2, 3, 12).contains(action));
    }

    @Test
    void heavyHitsSometimesMakeHimFlinchLongerOnceHurt() {
        // At 400 health a hit of 11.5 yields only action 0, while 12.0 adds 6, so the line for a
        // reaction lies between them. At 200 health the same 12.0 hit can also yield 5.
        assertEquals(Set.of(0), Arena.reactions(ModEntities.DRACULA, 400.0F, 11.5F, DraculaEntity::getDraculaAction));
        assertEquals(Set.of(0, 6), Arena.reactions(ModEntities.DRACULA, 400.0F, 12.0F, DraculaEntity::getDraculaAction));
        assertEquals(Set.of(0, 5, 6), Arena.reactions(ModEntities.DRACULA, 200.0F, 12.0F, DraculaEntity::getDraculaAction));
    }

    @Test
    void bloodLanceIsPoppedByAPlayerNotByHimAndEndsOnAWall() {
        Arena.shotsPopAndStopAtWalls(ModEntities.DRACULA, DraculaEntity::getDraculaAction, DraculaBloodProjectileEntity.class, 10.5D);
    }

    /**
     * At range he throws a blood lance that flies to the player, weakens, slows and blinds them,
     * and leaves them bleeding 1.5 every 20 ticks for 100 ticks, even once out of his reach.
     */
    @Test
    void bloodLanceHitsAndLeavesThePlayerBleeding() {
        Arena arena = new Arena();
        DraculaEntity dracula = arena.spawn(ModEntities.DRACULA, 10.5D);
        // The kite must end with a lance present; its action predicate here accepts only action 0.
        assertTrue(arena.kite(dracula, 10.5D, action -> action == 0, DraculaEntity::getDraculaAction,
                () -> !arena.all(DraculaBloodProjectileEntity.class).isEmpty()));
        DraculaBloodProjectileEntity lance = arena.all(DraculaBloodProjectileEntity.class).get(0);
        // The lance has to finish its flight and be removed within 40 ticks, and the next line
        // expects the player to have been hurt by then.
        assertTrue(arena.tickUntil(40, lance::isRemoved));
        assertTrue(arena.hurt());
        assertTrue(arena.player.hasEffect(MobEffects.WEAKNESS) && arena.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                && arena.player.hasEffect(MobEffects.BLINDNESS));
        // Health is reset to 20 before the player is set on a lone stone block at x -100, far out
        // of his reach, so any later loss comes from bleeding alone.
        arena.player.setHealth(20.0F);
        arena.world.level.setBlockAndUpdate(new BlockPos(-100, 63, 0), Blocks.STONE.defaultBlockState());
        arena.player.moveTo(-99.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        List<Float> health = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            arena.world.tick(20);
            health.add(arena.player.getHealth());
        }
        // Six 20-tick samples: 20 falls by 1.5 five times to 12.5, then stays there, since 100
        // ticks hold exactly five bleed steps.
        assertEquals(List.of(18.5F, 17.0F, 15.5F, 14.0F, 12.5F, 12.5F), health);
    }

    /**
     * A player far off draws the bat swarm: he vanishes, can't be hurt, starts nothing once its
     * cast is over, and his tagged bats harry the player until the swarm ends, or he is removed,
     * and they are gone.
     */
    @Test
    void batSwarmHidesHimUntilItsBatsAreGone() {
        // Runs the same swarm twice: once it ends on its own, once he is discarded mid-swarm. Both
        // runs must leave no bats.
        for (boolean removed : new boolean[] {false, true}) {
            Arena arena = new Arena();
            DraculaEntity dracula = arena.spawn(ModEntities.DRACULA, 13.5D);
            assertTrue(arena.tickUntil(40, dracula::isInvisible));
            List<Bat> bats = arena.all(Bat.class);
            assertEquals(14, bats.size());
            // Each bat must carry exactly these two tags and no others. The second one holds his
            // UUID.
            assertTrue(bats.stream().allMatch(bat -> bat.getTags().equals(Set.of("ferocious_dracula_bat_swarm", "ferocious_dracula_bat_swarm_owner_" + dracula.getUUID()))));
            // While invisible in the swarm a 50 hit must be refused.
            assertFalse(dracula.hurt(arena.hit(), 50.0F));
            assertTrue(arena.tickUntil(21, arena::hurt));
            assertTrue(arena.player.hasEffect(MobEffects.WEAKNESS));
            // Squared distance under 9 means each bat is within 3 blocks of the player.
            assertTrue(bats.stream().allMatch(bat -> bat.distanceToSqr(arena.player) < 9.0D));
            // Once the cast is over his action falls back to 0, and the false result of the next
            // line shows it stays 0 for all 200 ticks.
            assertTrue(arena.tickUntil(40, () -> dracula.getDraculaAction() == 0));
            assertFalse(arena.tickUntil(200, () -> dracula.getDraculaAction() != 0));
            if (removed) {
                dracula.discard();
                // One tick after the discard is given for the bats to be cleared before the check
                // at the end.
                arena.world.tick(1);
            } else {
                // Up to 1200 ticks are allowed for the swarm to end and make him visible and
                // hurtable again.
                assertTrue(arena.tickUntil(1200, () -> !dracula.isInvisible()));
                assertTrue(dracula.hurt(arena.hit(), 50.0F));
            }
            assertEquals(List.of(), arena.all(Bat.class));
        }
    }

    /**
     * Saved in the middle of the swarm and loaded again, he goes on with it, and can be hurt again
     * once it ends.
     */
    @Test
    void batSwarmGoesOnAfterASaveAndLoad() {
        Arena arena = new Arena();
        DraculaEntity dracula = arena.spawn(ModEntities.DRACULA, 13.5D);
        assertTrue(arena.tickUntil(40, dracula::isInvisible));
        // The save is taken while he is invisible, mid-swarm, and is loaded into a fresh entity
        // made from the registry and added to the level.
        CompoundTag saved = dracula.saveWithoutId(new CompoundTag());
        dracula.discard();
        DraculaEntity loaded = ModEntities.DRACULA.get().create(arena.world.level);
        loaded.load(saved);
        arena.world.level.addFreshEntity(loaded);
        arena.world.tick(1);
        assertTrue(loaded.isInvisible());
        assertFalse(loaded.hurt(arena.hit(), 50.0F));
        assertTrue(arena.tickUntil(1200, () -> !loaded.isInvisible()));
        assertTrue(loaded.hurt(arena.hit(), 50.0F));
        // The bats spawned before the save must also be gone when the loaded copy's swarm ends.
        assertEquals(List.of(), arena.all(Bat.class));
    }

    /**
     * Under a ceiling he opens by hanging from it, then drops, flaps down at the player and lands
     * with a slam.
     */
    @Test
    void opensWithAnAmbushFromTheCeiling() {
        Arena arena = new Arena();
        // A 25 by 25 stone ceiling at y 70 spans the arena above the spawn point.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-12, 70, -12), new BlockPos(12, 70, 12))) {
            arena.world.level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        DraculaEntity dracula = arena.spawn(ModEntities.DRACULA, 6.5D);
        assertTrue(arena.tickUntil(5, () -> dracula.getDraculaAction() == 7));
        // He must hang at 70 - 3.8 - 0.08 = 66.12, within 1.0E-4.
        assertEquals(70.0D - 3.8D - 0.08D, dracula.getY(), 1.0E-4D);
        assertTrue(dracula.isNoGravity());
        // Records each change of action in order, and struck keeps whether the player was hurt on
        // any tick, so a single hit is not missed.
        List<Integer> actions = new ArrayList<>(List.of(7));
        boolean[] struck = {false};
        assertTrue(arena.tickUntil(200, () -> {
            struck[0] |= arena.hurt();
            if (dracula.getDraculaAction() != actions.get(actions.size() - 1)) {
                actions.add(dracula.getDraculaAction());
            }
            return dracula.getDraculaAction() == 10;
        }));
        // The ambush must pass through 7, 8 and 9 to 10 with no other action between them.
        assertEquals(List.of(7, 8, 9, 10), actions);
        assertTrue(struck[0]);
        assertFalse(dracula.isNoGravity());
    }
}
