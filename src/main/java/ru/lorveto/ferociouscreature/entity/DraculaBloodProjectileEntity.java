/*
 * A lobbed blood projectile that moves itself instead of using vanilla physics or gravity.
 * shootArc sets an arc velocity toward a target, and tick then advances it each tick and takes
 * gravity off its vertical speed. On the server, tick first clips the path against blocks, then
 * searches for a living target along the clipped segment. A hit on a living target damages it,
 * slows its motion, applies effects and heals the owner; a hit on a block only bursts particles.
 * The owner is kept only in memory and nothing is saved, and the projectile removes itself after
 * MAX_LIFETIME_TICKS.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.List;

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

public class DraculaBloodProjectileEntity extends Entity {
    /**
     * Added to both the search box and each candidate's box, so a near miss within 0.45 blocks
     * still counts as a hit.
     */
    private static final double HITBOX_INFLATE = 0.45;
    private static final float DAMAGE = 14.0f;
    private static final int WEAKNESS_TICKS = 100;
    private static final int SLOWNESS_TICKS = 80;
    private static final int BLINDNESS_TICKS = 35;
    private static final int MAX_LIFETIME_TICKS = 90;
    private static final double DEFAULT_GRAVITY = 0.042;

    private LivingEntity owner;
    /**
     * Subtracted from the vertical velocity once per tick in tick; shootArc replaces it with the
     * caller's value.
     */
    private double gravity = DEFAULT_GRAVITY;
    /**
     * A rotation angle in degrees kept in 0..360. tick advances it on both sides, and getSpin
     * exposes it to the renderer.
     */
    private float spin;

    public DraculaBloodProjectileEntity(EntityType<? extends DraculaBloodProjectileEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        // The entity moves itself in tick, so noPhysics and no vanilla gravity stop the base class
        // from also moving it or pulling it down.
        this.setNoGravity(true);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    /**
     * Sets a velocity that reaches targetPos after flightTime ticks, using y = vy*t - 0.5*g*t^2.
     * For example, 10 blocks away horizontally at speed 0.5 gives 20 ticks; with g 0.042 and no
     * height change, vy = (0.5*0.042*400)/20 = 0.42. If the target is within 0.01 blocks, the
     * method returns and leaves the velocity and gravity as they were.
     */
    public void shootArc(Vec3 targetPos, double speed, double gravity) {
        Vec3 delta = targetPos.subtract(position());
        if (delta.lengthSqr() < 1.0E-4) {
            return;
        }

        this.gravity = gravity;
        this.setNoGravity(true);

        double horizontalDistance = Math.sqrt((delta.x * delta.x) + (delta.z * delta.z));
        // The speed floor of 0.05 avoids dividing by zero, and the clamp keeps every flight
        // between 12 and 30 ticks, whatever the distance.
        double flightTime = Mth.clamp(horizontalDistance / Math.max(speed, 0.05), 12.0, 30.0);
        double vx = delta.x / flightTime;
        double vz = delta.z / flightTime;
        double vy = (delta.y + (0.5 * gravity * flightTime * flightTime)) / flightTime;

        setDeltaMovement(vx, vy, vz);
        updateRotationFromVelocity();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // The check uses a strict greater-than, so the projectile is removed on tick 91.
        if (this.tickCount > MAX_LIFETIME_TICKS) {
            discard();
            return;
        }

        Vec3 movement = getDeltaMovement();
        Vec3 start = position();
        Vec3 end = start.add(movement);

        spawnFlightParticles();

        if (movement.lengthSqr() > 1.0E-4) {
            updateRotationFromVelocity();
            // Faster horizontal travel turns it faster; for example, a horizontal speed of 0.5
            // adds 0.5*470 + 32 = 267 degrees in one tick.
            spin = (spin + (float) (movement.horizontalDistance() * 470.0 + 32.0)) % 360.0f;
        }

        // Only the server detects hits; the client just moves the projectile along the same path
        // and shows particles.
        if (!level().isClientSide) {
            HitResult blockHit = level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
            ));
            // The entity search runs only up to the block hit point, so targets behind a wall are
            // never struck.
            Vec3 collisionEnd = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();

            LivingEntity entityHit = findEntityHit(start, collisionEnd);
            if (entityHit != null) {
                // Resolve hit at target center.
                setPos(entityHit.getX(), entityHit.getY() + (entityHit.getBbHeight() * 0.5), entityHit.getZ());
                hitEntity(entityHit);
                return;
            }

            // Entity hits are checked before block hits, so a target standing in front of the
            // block wins.
            if (blockHit.getType() != HitResult.Type.MISS) {
                setPos(collisionEnd.x, collisionEnd.y, collisionEnd.z);
                hitBlock((BlockHitResult) blockHit);
                return;
            }
        }

        setPos(end.x, end.y, end.z);
        // Gravity is applied after the move, so it takes effect from the next tick onward.
        setDeltaMovement(movement.x, movement.y - gravity, movement.z);
    }

    private LivingEntity findEntityHit(Vec3 start, Vec3 end) {
        // A rough first pass: the current box stretched along this tick's motion and then grown,
        // before each candidate is tested exactly.
        AABB searchBox = getBoundingBox().expandTowards(getDeltaMovement()).inflate(HITBOX_INFLATE);
        List<LivingEntity> candidates = level().getEntitiesOfClass(LivingEntity.class, searchBox, this::canHit);
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            AABB targetBox = candidate.getBoundingBox().inflate(HITBOX_INFLATE);
            // A candidate counts if the grown box holds either end of the segment or the segment
            // passes through it.
            boolean intersects = targetBox.contains(start)
                || targetBox.contains(end)
                || targetBox.clip(start, end).isPresent();
            if (!intersects) {
                continue;
            }
            // When several candidates overlap the path, the one closest to the segment start wins.
            double distance = candidate.distanceToSqr(start);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private boolean canHit(LivingEntity entity) {
        // The owner, its allies, dead entities, and players in creative or spectator mode are
        // never valid targets.
        if (!entity.isAlive() || entity == this.owner) {
            return false;
        }
        if (this.tickCount < 4 && this.owner != null && entity.is(this.owner)) {
            // Prevent self-hit right after spawning.
            return false;
        }
        if (this.owner != null && entity.isAlliedTo(this.owner)) {
            return false;
        }
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the client, or once the projectile is removed, it reports success without doing
        // anything.
        if (level().isClientSide || isRemoved()) {
            return true;
        }

        Entity attacker = source.getEntity();
        // Damage from its owner is refused, so the caster can't pop its own shot.
        if (attacker != null && this.owner != null && attacker.is(this.owner)) {
            return false;
        }

        spawnImpactParticles(position());
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BAT_HURT, SoundSource.HOSTILE, 0.8f, 0.65f);
        discard();
        return true;
    }

    private void hitEntity(LivingEntity target) {
        if (level().isClientSide) {
            return;
        }

        // Resetting the invulnerability window lets the damage land even if the target was hurt
        // moments ago.
        target.invulnerableTime = 0;
        DamageSource damageSource = this.owner != null
            ? level().damageSources().mobAttack(this.owner)
            : level().damageSources().generic();
        // The knockback damping, the bleeding and the owner heal happen only when the damage
        // actually lands. The effects below are applied even when it doesn't.
        if (target.hurt(damageSource, DAMAGE)) {
            Vec3 movement = target.getDeltaMovement();
            // Cuts horizontal speed to 12% and caps upward speed at 0.04, which nearly stops the
            // target in place.
            target.setDeltaMovement(movement.x * 0.12, Math.min(movement.y, 0.04), movement.z * 0.12);
            if (this.owner instanceof DraculaEntity dracula) {
                dracula.applyBleeding(target);
            }
            if (this.owner != null && this.owner.isAlive()) {
                this.owner.heal(3.0f);
            }
        }

        // Slowness uses amplifier 1, which is level II, for 80 ticks; Weakness and Blindness use
        // level I.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SLOWNESS_TICKS, 1, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, 0, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_TICKS, 0, false, true));
        spawnImpactParticles(target.position().add(0.0, target.getBbHeight() * 0.55, 0.0));
        discard();
    }

    private void hitBlock(BlockHitResult hit) {
        if (level().isClientSide) {
            return;
        }
        spawnImpactParticles(hit.getLocation());
        discard();
    }

    private void spawnFlightParticles() {
        // Flight particles appear only on the client, through addParticle; impact particles are
        // sent from the server.
        if (!level().isClientSide) {
            return;
        }
        level().addParticle(ParticleTypes.WITCH, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
        level().addParticle(ParticleTypes.DAMAGE_INDICATOR, getX(), getY() + 0.05, getZ(), 0.0, 0.0, 0.0);
    }

    private void spawnImpactParticles(Vec3 position) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Each call sends the given count of particles, spread by the three offsets, with the last
        // argument as speed.
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, position.x, position.y, position.z, 22, 0.32, 0.22, 0.32, 0.03);
        serverLevel.sendParticles(ParticleTypes.WITCH, position.x, position.y + 0.05, position.z, 18, 0.28, 0.20, 0.28, 0.02);
        serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, position.x, position.y + 0.08, position.z, 8, 0.22, 0.16, 0.22, 0.02);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
    }

    private void updateRotationFromVelocity() {
        Vec3 movement = getDeltaMovement();
        if (movement.lengthSqr() < 1.0E-4) {
            return;
        }

        // Converts velocity to a yaw with the -90 shift; for example, motion along +z gives
        // atan2(1, 0) = 90 degrees, minus 90 gives yaw 0.
        float yaw = (float) (Math.atan2(movement.z, movement.x) * (180.0f / Math.PI)) - 90.0f;
        // The sign is negated, so a rising projectile gets a negative pitch.
        float pitch = (float) (-Math.atan2(movement.y, movement.horizontalDistance()) * (180.0f / Math.PI));
        setYRot(yaw);
        setXRot(pitch);
    }

    /**
     * Adds a fixed 30 degrees per tick fraction on top of the stored angle for smooth in-between
     * frames. The result is not wrapped, so it can go past 360.
     */
    public float getSpin(float partialTick) {
        return this.spin + (partialTick * 30.0f);
    }
}
