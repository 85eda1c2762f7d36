// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSources, for running the mod here.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * Sources here carry only their entities, with no damage type as vanilla ones have.
 */
public class DamageSources {
    public DamageSource generic() {
        return new DamageSource(null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(player, player);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return new DamageSource(arrow, owner);
    }
}
