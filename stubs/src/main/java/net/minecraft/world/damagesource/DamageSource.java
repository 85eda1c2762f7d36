// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSource, for running the mod here.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /**
     * The entity behind the damage, such as an arrow's shooter.
     */
    @Nullable
    public Entity getEntity() {
        return this.causingEntity;
    }

    /**
     * The entity that struck, such as the arrow itself.
     */
    @Nullable
    public Entity getDirectEntity() {
        return this.directEntity;
    }
}
