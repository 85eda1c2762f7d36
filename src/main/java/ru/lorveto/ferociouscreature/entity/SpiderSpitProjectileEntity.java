/*
 * Flies a spit projectile along a hand-computed ballistic arc, hurting and poisoning the first
 * living entity it meets or bursting on the first block. `shootArc` sets the starting velocity and
 * per-tick gravity; `tick` then moves the projectile, subtracts gravity from its vertical speed
 * and removes it after its lifetime. Hit detection runs only on the server, while clients just
 * trace the same arc and draw trail particles. The owner given to `setOwner` is skipped by hit
 * checks and cannot knock the spit down by attacking it. Nothing is written to save data, so owner
 * and gravity are not kept across a reload.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SpiderSpitProjectileEntity extends Entity {
    /**
     * Added to both the search box and each candidate's box, so a path passing within 0.45 blocks
     * of a body still counts as a hit.
     */
    private static final double HITBOX_INFLATE = 0.45D;
    private static final float DAMAGE = 8.0F;
    private static final int POISON_TICKS = 60;
    /**
     * The projectile is discarded once `tickCount` passes 80, about four seconds at 20 ticks per
     * second.
     */
    private static final int MAX_LIFETIME_TICKS = 80;
    private static final double DEFAULT_GRAVITY = 0.045D;

    @Nullable
    private LivingEntity owner;
    /**
     * Subtracted from vertical velocity at the end of each tick; vanilla gravity is switched off
     * in the constructor.
     */
    private double gravity = DEFAULT_GRAVITY;
    private float spin;

    public SpiderSpitProjectileEntity(EntityType<? extends SpiderSpitProjectileEntity> entityType, Level level) {
        super(entityType, level);
        // The entity does its own movement and collision in `tick`, so engine physics and gravity
        // are turned off.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    /**
     * The entity must already be at its launch position. If the target is within 0.01 blocks
     * (squared length under 1.0E-4), it returns and keeps its current velocity and gravity.
     */
    public void shootArc(Vec3 targetPos, double speed, double gravity) {
        Vec3 delta = targetPos.subtract(this.position());
        if (delta.lengthSqr() < 1.0E-4D) {
            return;
        }

        this.gravity = gravity;
        this.setNoGravity(true);

        double horizontalDistance = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // Flight time in ticks is horizontal distance over speed, clamped to 12..30; speed is
        // floored at 0.05 to avoid division by zero. For example, 20 blocks at speed 1 gives 20
        // ticks, and 5 blocks gives the minimum of 12.
        double flightTime = Mth.clamp(horizontalDistance / Math.max(speed, 0.05D), 12.0D, 30.0D);
        double vx = delta.x / flightTime;
        double vz = delta.z / flightTime;
        // Vertical speed adds back the drop gravity causes over the flight. For a level target
        // with gravity 0.045 and 20 ticks, vy = 0.5 * 0.045 * 400 / 20 = 0.45.
        double vy = (delta.y + 0.5D * gravity * flightTime * flightTime) / flightTime;
        this.setDeltaMovement(vx, vy, vz);
        this.updateRotationFromVelocity();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();

        if (this.tickCount > MAX_LIFETIME_TICKS) {
            this.discard();
            return;
        }

        Vec3 movement = this.getDeltaMovement();
        Vec3 start = this.position();
        Vec3 end = start.add(movement);
        this.spawnFlightParticles();

        if (movement.lengthSqr() > 1.0E-4D) {
            this.updateRotationFromVelocity();
            // Spin grows by 420 degrees per block of horizontal speed plus 24 per tick, wrapped to
            // 0..360. A horizontal speed of 0.5 adds 234 degrees.
            this.spin = (this.spin + (float) (movement.horizontalDistance() * 420.0D + 24.0D)) % 360.0F;
        }

        if (!this.level().isClientSide) {
            HitResult blockHit = this.level().clip(new ClipContext(
                    start,
                    end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this
            ));
            // The search segment is cut short at a block hit, so entities behind a wall cannot be
            // struck.
            Vec3 collisionEnd = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

            // Entities are checked before the block, so a body standing in front of the wall takes
            // the hit.
            LivingEntity entityHit = this.findEntityHit(start, collisionEnd);
            if (entityHit != null) {
                // Snaps the projectile to the target's mid-height so impact particles and removal
                // happen at the body.
                this.setPos(entityHit.getX(), entityHit.getY() + entityHit.getBbHeight() * 0.5D, entityHit.getZ());
                this.hitEntity(entityHit);
                return;
            }

            if (blockHit.getType() != HitResult.Type.MISS) {
                this.setPos(collisionEnd.x, collisionEnd.y, collisionEnd.z);
                this.hitBlock((BlockHitResult) blockHit);
                return;
            }
        }

        // Reached on the client, or on the server when nothing was hit. The new velocity applies
        // gravity for the next tick.
        this.setPos(end.x, end.y, end.z);
        this.setDeltaMovement(movement.x, movement.y - this.gravity, movement.z);
    }

    @Nullable
    private LivingEntity findEntityHit(Vec3 start, Vec3 end) {
        // Broad phase: the own box is stretched along the velocity and then inflated, and `canHit`
        // filters the candidates.
        AABB searchBox = this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(HITBOX_INFLATE);
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                this::canHit
        );

        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            AABB targetBox = candidate.getBoundingBox().inflate(HITBOX_INFLATE);
            // Narrow phase: the segment counts if either end lies inside the inflated box or the
            // segment crosses it.
            boolean intersects = targetBox.contains(start)
                    || targetBox.contains(end)
                    || targetBox.clip(start, end).isPresent();
            if (!intersects) {
                continue;
            }

            // Among hits, the closest by squared distance from the segment start to the
            // candidate's position wins.
            double distance = candidate.distanceToSqr(start);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Rejects dead entities, the owner, the owner's allies, and players in creative or spectator
     * mode.
     */
    private boolean canHit(LivingEntity entity) {
        if (!entity.isAlive() || entity == this.owner) {
            return false;
        }
        if (this.tickCount < 4 && this.owner != null && entity.is(this.owner)) {
            return false;
        }
        if (this.owner != null && entity.isAlliedTo(this.owner)) {
            return false;
        }
        return !(entity instanceof Player player) || (!player.isCreative() && !player.isSpectator());
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    /**
     * Returns true with no effect on the client or once removed. It returns false for the owner's
     * own attacks. Any other damage, whatever its amount, bursts the spit with particles and a
     * glass-break sound.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide || this.isRemoved()) {
            return true;
        }

        Entity attacker = source.getEntity();
        if (attacker != null && this.owner != null && attacker.is(this.owner)) {
            return false;
        }

        this.spawnImpactParticles(this.position());
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.8F, 1.25F);
        this.discard();
        return true;
    }

    private void hitEntity(LivingEntity target) {
        if (this.level().isClientSide) {
            return;
        }

        // Clears damage immunity so a target hurt moments ago still takes the hit.
        target.invulnerableTime = 0;
        DamageSource damageSource = this.owner != null
                ? this.level().damageSources().mobAttack(this.owner)
                : this.level().damageSources().generic();
        // Slows the target only if damage landed: horizontal speed drops to 16% and upward speed
        // is capped at 0.05. For example, (0.5, 0.4, 0) becomes (0.08, 0.05, 0).
        if (target.hurt(damageSource, DAMAGE)) {
            Vec3 movement = target.getDeltaMovement();
            target.setDeltaMovement(movement.x * 0.16D, Math.min(movement.y, 0.05D), movement.z * 0.16D);
        }
        // Poison is applied even when the damage was blocked: 60 ticks at amplifier 0 (level I),
        // with visible particles.
        target.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 0, false, true));
        this.spawnImpactParticles(target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D));
        this.discard();
    }

    private void hitBlock(BlockHitResult hit) {
        if (this.level().isClientSide) {
            return;
        }

        this.spawnImpactParticles(hit.getLocation());
        this.discard();
    }

    private void spawnFlightParticles() {
        if (this.level().isClientSide) {
            this.level().addParticle(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
            this.level().addParticle(ParticleTypes.SPIT, this.getX(), this.getY() + 0.05D, this.getZ(), 0.0D, 0.0D, 0.0D);
        }
    }

    private void spawnImpactParticles(Vec3 position) {
        // Only a server level broadcasts particles, so client calls of this method draw nothing.
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CLOUD, position.x, position.y, position.z, 24, 0.35D, 0.25D, 0.35D, 0.04D);
            serverLevel.sendParticles(ParticleTypes.WITCH, position.x, position.y + 0.05D, position.z, 10, 0.22D, 0.18D, 0.22D, 0.02D);
        }
    }

    /**
     * Neither this nor `addAdditionalSaveData` stores state, so owner, gravity and spin reset if
     * the entity is reloaded.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    private void updateRotationFromVelocity() {
        Vec3 movement = this.getDeltaMovement();
        if (movement.lengthSqr() < 1.0E-4D) {
            return;
        }

        // `atan2(z, x)` is shifted by -90 degrees so that motion toward +z gives yaw 0. Pitch is
        // negative while rising.
        float yaw = (float) (Math.atan2(movement.z, movement.x) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) (-Math.atan2(movement.y, movement.horizontalDistance()) * (180.0D / Math.PI));
        this.setYRot(yaw);
        this.setXRot(pitch);
    }

    /**
     * Adds the fixed 24-degree per-tick part of the spin for the partial tick; the speed-based
     * part and the 360 wrap are not applied here.
     */
    public float getSpin(float partialTick) {
        return this.spin + partialTick * 24.0F;
    }
}
