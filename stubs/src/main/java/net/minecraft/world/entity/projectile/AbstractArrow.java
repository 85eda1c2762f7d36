// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.AbstractArrow, for running the mod here.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies by its motion under gravity. The first living entity (not its owner) on its path takes
 * damage of twice its speed, rounded up, from an arrow source, and the arrow is gone; a solid
 * block stops it where it hits.
 */
public abstract class AbstractArrow extends Entity {
    private static final double BASE_DAMAGE = 2.0D;

    @Nullable
    private Entity owner;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Entity getOwner() {
        return this.owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    /**
     * Ignores inaccuracy, so shots never spread, unlike Minecraft's random spread.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        this.setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.inGround) {
            return;
        }
        Vec3 movement = this.getDeltaMovement();
        Vec3 start = this.position();
        BlockHitResult blockHit = this.level().clip(new ClipContext(start, start.add(movement), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getLocation();
        LivingEntity hit = null;
        for (LivingEntity candidate : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().expandTowards(movement).inflate(1.0D),
                entity -> entity != this.owner && entity.isAlive())) {
            if (candidate.getBoundingBox().inflate(0.3D).clip(start, end).isPresent()
                    && (hit == null || candidate.distanceToSqr(start) < hit.distanceToSqr(start))) {
                hit = candidate;
            }
        }
        if (hit != null) {
            // No critical bonus is added, unlike Minecraft's critical arrows.
            hit.hurt(this.level().damageSources().arrow(this, this.owner), (float) Math.ceil(movement.length() * BASE_DAMAGE));
            this.discard();
            return;
        }
        this.setPos(end.x, end.y, end.z);
        if (blockHit.getType() != HitResult.Type.MISS) {
            // Stuck arrows stay here forever; Minecraft removes them after 1200 ticks in the
            // ground.
            this.inGround = true;
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        this.setDeltaMovement(movement.x * 0.99D, movement.y * 0.99D - 0.05D, movement.z * 0.99D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Nothing is saved, so flight state is lost on reload, unlike Minecraft.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
