/*
 * Hurts each of the six mod creatures twice, once lightly and once fatally, and checks that
 * exactly their hurt sound then their death sound were played. All share one world with a 17 by 17
 * floor and one player eight blocks away along z who deals both hits. The level's list of played
 * sounds is cleared just before each creature is hit, so each comparison sees only that creature's
 * two hits. The map's iteration order is not fixed, but each creature is checked on its own.
 */
package ru.lorveto.ferociouscreature.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import ru.lorveto.ferociouscreature.TestWorld;
import ru.lorveto.ferociouscreature.registry.ModEntities;
import ru.lorveto.ferociouscreature.registry.ModSounds;

class CreatureSoundsTest {
    @Test
    void eachCreatureSoundsItsHurtThenItsDeath() {
        TestWorld world = new TestWorld(8);
        ServerPlayer player = world.player(0.5D, 64.0D, 8.5D);
        Map<EntityType<? extends Mob>, List<SoundEvent>> sounds = Map.of(
                ModEntities.TIGER.get(), List.of(ModSounds.TIGER_HURT.get(), ModSounds.TIGER_DEATH.get()),
                ModEntities.STALLION.get(), List.of(SoundEvents.HORSE_HURT, ModSounds.STALLION_DEATH.get()),
                ModEntities.DIREFANG.get(), List.of(ModSounds.DIREFANG_HURT.get(), ModSounds.DIREFANG_DEATH.get()),
                ModEntities.FENRIR.get(), List.of(ModSounds.FENRIR_HURT.get(), ModSounds.FENRIR_DEATH.get()),
                ModEntities.MOTHER_SPIDER.get(), List.of(SoundEvents.SPIDER_HURT, SoundEvents.SPIDER_DEATH),
                ModEntities.DRACULA.get(), List.of(SoundEvents.BAT_HURT, ModSounds.DRACULA_DEATH.get()));
        sounds.forEach((type, expected) -> {
            // Each creature spawns at the same spot; the ones killed earlier in the loop have no
            // effect on the sound list, which is cleared next.
            Mob mob = world.spawn(type, 0.5D, 64.0D, 0.5D);
            world.level.sounds.clear();
            mob.hurt(world.level.damageSources().playerAttack(player), 1.0F);
            // The first hit sets the invulnerability timer; resetting it lets the fatal hit land
            // at once instead of being ignored.
            mob.invulnerableTime = 0;
            mob.hurt(world.level.damageSources().playerAttack(player), 1000.0F);
            // The sounds must match exactly, in order, so an ambient or step sound played during
            // the hits would fail the test.
            assertEquals(expected, world.level.sounds.stream().map(Level.PlayedSound::sound).toList(), type.toString());
        });
    }
}
