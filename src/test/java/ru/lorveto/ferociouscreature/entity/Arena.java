package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import ru.lorveto.ferociouscreature.TestWorld;

/**
 * A stone floor with a survival player at its centre, and the fight checks every boss shares.
 */
final class Arena {
    final TestWorld world = new TestWorld(48);
    final ServerPlayer player = this.world.player(0.5D, 64.0D, 0.5D);

    <T extends Entity> T spawn(Supplier<EntityType<T>> type, double x) {
        return this.world.spawn(type.get(), x, 64.0D, 0.5D);
    }

    DamageSource hit() {
        return this.world.level.damageSources().playerAttack(this.player);
    }

    <T extends Entity> List<T> all(Class<T> type) {
        return this.world.level.getEntitiesOfClass(type, new AABB(-3000, -64, -3000, 3000, 320, 3000));
    }

    /**
     * Ticks until done holds, at most max ticks; the player is healed before each tick, so a hit
     * shows as health below the maximum right after it.
     */
    boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max; i++) {
            this.player.setHealth(this.player.getMaxHealth());
            this.world.tick(1);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    boolean hurt() {
        return this.player.getHealth() < this.player.getMaxHealth();
    }

    /**
     * Like tickUntil, with the player stepping back to distance blocks from the boss whenever
     * it stands idle, so that it keeps choosing its ranged moves.
     */
    <T extends Mob> boolean kite(T boss, double distance, IntPredicate idle, ToIntFunction<T> action, BooleanSupplier done) {
        return this.tickUntil(600, () -> {
            if (idle.test(action.applyAsInt(boss))) {
                this.player.moveTo(boss.getX() - distance, 64.0D, boss.getZ(), 0.0F, 0.0F);
            }
            return done.getAsBoolean();
        });
    }

    static ServerBossEvent bossBar(Entity boss) {
        try {
            for (Field field : boss.getClass().getDeclaredFields()) {
                if (field.getType() == ServerBossEvent.class) {
                    field.setAccessible(true);
                    return (ServerBossEvent) field.get(boss);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no boss bar");
    }

    /**
     * Spawned next to a survival player, the boss starts an action and lands a hit; its bar shows
     * to the player while near and follows its health.
     */
    static <T extends Mob> void fight(Supplier<EntityType<T>> type, ToIntFunction<T> action) {
        Arena arena = new Arena();
        T boss = arena.spawn(type, 4.5D);
        ServerBossEvent bar = bossBar(boss);
        assertTrue(arena.tickUntil(300, () -> action.applyAsInt(boss) != 0));
        assertTrue(bar.getPlayers().contains(arena.player));
        assertTrue(arena.tickUntil(300, arena::hurt));
        boss.hurt(arena.hit(), 100.0F);
        arena.world.tick(1);
        assertTrue(bar.getProgress() < 0.9F);
        assertEquals(boss.getHealth() / boss.getMaxHealth(), bar.getProgress(), 0.03F);
        arena.player.moveTo(2000.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        arena.world.tick(1);
        assertFalse(bar.getPlayers().contains(arena.player));
    }

    /**
     * A creative and a spectator player stand between the boss, at x, and a survival player: the boss
     * only ever targets the survival one, and nothing it does moves or affects the other two.
     */
    static <T extends Mob> void sparesCreativeAndSpectators(Supplier<EntityType<T>> type, double x) {
        Arena arena = new Arena();
        ServerPlayer creative = arena.world.player(1.6D, 64.0D, 0.5D);
        ServerPlayer spectator = arena.world.player(2.4D, 64.0D, 0.5D);
        creative.setGameMode(GameType.CREATIVE);
        spectator.setGameMode(GameType.SPECTATOR);
        T boss = arena.spawn(type, x);
        assertFalse(arena.tickUntil(300, () -> boss.getTarget() != null && boss.getTarget() != arena.player
                || moved(creative, 1.6D) || moved(spectator, 2.4D)));
        assertEquals(arena.player, boss.getTarget());
    }

    private static boolean moved(ServerPlayer player, double x) {
        return player.getX() != x || player.getDeltaMovement().horizontalDistance() > 0.0D || player.getHealth() < player.getMaxHealth()
                || Stream.of(MobEffects.POISON, MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.BLINDNESS).anyMatch(player::hasEffect);
    }

    /**
     * Once the boss is in one of its offensive actions, the player turning creative drops the
     * target and the action at the next goal check, within two ticks, and no other action follows.
     */
    static <T extends Mob> void dropsActionWhenTargetIsLost(Supplier<EntityType<T>> type, ToIntFunction<T> action, IntPredicate offensive) {
        Arena arena = new Arena();
        T boss = arena.spawn(type, 4.5D);
        assertTrue(arena.tickUntil(300, () -> offensive.test(action.applyAsInt(boss))));
        arena.player.setGameMode(GameType.CREATIVE);
        arena.world.tick(2);
        assertNull(boss.getTarget());
        assertEquals(0, action.applyAsInt(boss));
        assertFalse(arena.tickUntil(100, () -> action.applyAsInt(boss) != 0));
    }

    /**
     * Killed in one of its offensive actions, the boss drops it at once and does not go on with
     * it while it dies.
     */
    static <T extends Mob> void dropsActionWhenKilled(Supplier<EntityType<T>> type, ToIntFunction<T> action, IntPredicate offensive) {
        Arena arena = new Arena();
        T boss = arena.spawn(type, 4.5D);
        assertTrue(arena.tickUntil(300, () -> offensive.test(action.applyAsInt(boss))));
        boss.hurt(arena.hit(), 10000.0F);
        arena.world.tick(1);
        assertTrue(boss.isDeadOrDying());
        assertEquals(0, action.applyAsInt(boss));
    }

    /**
     * The boss's shots at a player keeping to range blocks: its own hit cannot pop one, the
     * player's can; one that meets a wall the player puts up ends there without touching them.
     */
    static <T extends Mob> void shotsPopAndStopAtWalls(Supplier<EntityType<T>> type, ToIntFunction<T> action, Class<? extends Entity> shot,
                                                      double range) {
        Arena arena = new Arena();
        T boss = arena.spawn(type, range + 0.5D);
        for (int i = 0; i < 2; i++) {
            assertTrue(arena.kite(boss, range, a -> a == 0, action, () -> !arena.all(shot).isEmpty()));
            Entity flying = arena.all(shot).get(0);
            if (i == 0) {
                assertFalse(flying.hurt(arena.world.level.damageSources().mobAttack(boss), 1.0F));
                assertTrue(flying.hurt(arena.hit(), 1.0F));
                assertTrue(flying.isRemoved());
            } else {
                BlockPos wall = arena.player.blockPosition();
                for (BlockPos pos : BlockPos.betweenClosed(wall.offset(2, 0, -3), wall.offset(2, 6, 3))) {
                    arena.world.level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                }
                assertFalse(arena.tickUntil(40, arena::hurt));
                assertTrue(flying.isRemoved());
            }
        }
    }

    /**
     * The actions seen right after each of 80 hits of the amount on the boss at the given health,
     * by a creative player it never targets; 0 for none.
     */
    static <T extends Mob> Set<Integer> reactions(Supplier<EntityType<T>> type, float health, float amount, ToIntFunction<T> action) {
        Arena arena = new Arena();
        arena.player.setGameMode(GameType.CREATIVE);
        T boss = arena.spawn(type, 4.5D);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 80; i++) {
            boss.setHealth(health);
            boss.hurt(arena.hit(), amount);
            seen.add(action.applyAsInt(boss));
            arena.tickUntil(200, () -> action.applyAsInt(boss) == 0);
            arena.world.tick(11);
        }
        return seen;
    }
}
