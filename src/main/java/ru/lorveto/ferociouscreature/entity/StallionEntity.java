/*
 * Extends the vanilla horse with GeckoLib animations, a synced colour variant limited to three
 * values, and two flee behaviours. `finalizeSpawn` picks a random variant, which is saved and
 * loaded under "StallionVariant". `animationPredicate` chooses death, rearing, run, walk or idle
 * on each call. It reads the `fleeingSprintingPlayer` flag, which `AvoidSprintingPlayerGoal` sets
 * in `start` and clears in `stop`, and the last-hurt-by mob that also drives `FleeWhenHurtGoal`.
 * Both goals claim the MOVE flag, so the hurt flee at priority 1 can displace the player avoidance
 * at priority 2.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import ru.lorveto.ferociouscreature.registry.ModSounds;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class StallionEntity extends Horse implements GeoEntity {
    public static final int VARIANT_ORANGE = 0;
    public static final int VARIANT_GREY = 1;
    public static final int VARIANT_BROWN = 2;
    private static final int VARIANT_COUNT = 3;

    /**
     * Kept in synced entity data so client-side code reads the same variant the server picked.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR_VARIANT =
            SynchedEntityData.defineId(StallionEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("IDLE");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("WALK");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("RUN");
    /**
     * Rearing plays its intro once, then loops the middle pose; death plays a transition, then
     * holds the last frame.
     */
    private static final RawAnimation REARING = RawAnimation.begin().thenPlay("REARING").thenLoop("REARING MIDDLE");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlay("IDLE - DEATH").thenPlayAndHold("DEATH");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Written only by `AvoidSprintingPlayerGoal`; forces the run animation at speed 1.0 or more.
     */
    private boolean fleeingSprintingPlayer;

    public StallionEntity(EntityType<? extends StallionEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Horse.createBaseHorseAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new FleeWhenHurtGoal(this, 1.4D));
        this.goalSelector.addGoal(2, new AvoidSprintingPlayerGoal(this, 8.0D, 1.35D));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_COLOR_VARIANT, VARIANT_ORANGE);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        this.setColorVariant(this.random.nextInt(VARIANT_COUNT));
        return data;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("StallionVariant", this.getColorVariant());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // `getInt` yields 0 when the key is absent, so saves without it load as orange.
        // Out-of-range values are wrapped by `setColorVariant`.
        this.setColorVariant(tag.getInt("StallionVariant"));
    }

    @Override
    public int getMaxTemper() {
        // Raises the temper cap used in horse taming, so taming by riding takes longer than for a
        // plain horse.
        return 300;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.STALLION_IDLE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.STALLION_DEATH.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.HORSE_HURT;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5-tick transition blends between the animations the predicate switches to.
        controllers.add(new AnimationController<>(this, "stallion_controller", 5, this::animationPredicate));
    }

    private <T extends GeoAnimatable> PlayState animationPredicate(AnimationState<T> state) {
        AnimationController<T> controller = state.getController();
        // Reset on every call so a gallop speed does not carry over into idle, rearing or death.
        controller.setAnimationSpeed(1.0D);

        // Order gives death priority over rearing, and rearing over any movement animation.
        if (this.isDeadOrDying()) {
            return state.setAndContinue(DEATH);
        }
        if (this.isStanding()) {
            return state.setAndContinue(REARING);
        }

        double horizontalSpeed = this.getHorizontalSpeed();
        // Same condition `FleeWhenHurtGoal` runs on, so the run animation lasts as long as that
        // flee.
        boolean panicking = this.getLastHurtByMob() != null;
        // Moving means over 0.02 blocks per tick horizontally (or the flags, or GeckoLib's own
        // motion check); galloping needs over 0.08.
        boolean moving = this.fleeingSprintingPlayer || panicking || state.isMoving() || horizontalSpeed > 0.02D;
        if (moving) {
            boolean galloping = this.fleeingSprintingPlayer || panicking || horizontalSpeed > 0.08D;
            if (galloping) {
                // At speed 0.2 this gives 0.4 + 0.8 = 1.2; at 0.09 it gives 0.76. When fleeing
                // while nearly still, the 0.75 floor is lifted to 1.0.
                double animationSpeed = Mth.clamp(0.4D + horizontalSpeed * 4.0D, 0.75D, 1.45D);
                if (this.fleeingSprintingPlayer || panicking) {
                    animationSpeed = Math.max(animationSpeed, 1.0D);
                }
                controller.setAnimationSpeed(animationSpeed);
                return state.setAndContinue(RUN);
            }
            // At speed 0.03 this gives 0.8; at 0.07 the raw 1.2 is clamped to 1.1; at or below
            // 0.01 it sits at the 0.6 floor.
            double walkSpeed = Mth.clamp(0.5D + horizontalSpeed * 10.0D, 0.6D, 1.1D);
            controller.setAnimationSpeed(walkSpeed);
            return state.setAndContinue(WALK);
        }
        return state.setAndContinue(IDLE);
    }

    private double getHorizontalSpeed() {
        Vec3 motion = this.getDeltaMovement();
        return Math.sqrt(motion.x * motion.x + motion.z * motion.z);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    public int getColorVariant() {
        // Wrapping on read as well maps any stored integer into 0..2; for example, -1 reads as 2
        // and 4 as 1.
        return Math.floorMod(this.entityData.get(DATA_COLOR_VARIANT), VARIANT_COUNT);
    }

    public void setColorVariant(int variant) {
        this.entityData.set(DATA_COLOR_VARIANT, Math.floorMod(variant, VARIANT_COUNT));
    }

    /**
     * Runs while any last-hurt-by mob is recorded and keeps sprinting to random spots up to 16
     * blocks away horizontally and 7 vertically. It ends only when that record clears.
     */
    private static final class FleeWhenHurtGoal extends Goal {
        private final StallionEntity stallion;
        private final double speed;

        FleeWhenHurtGoal(StallionEntity stallion, double speed) {
            this.stallion = stallion;
            this.speed = speed;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Cannot start if no random spot is found, even though the horse was hurt.
            return this.stallion.getLastHurtByMob() != null && this.tryMoveTo();
        }

        @Override
        public boolean canContinueToUse() {
            if (this.stallion.getLastHurtByMob() == null) {
                return false;
            }
            // Picks a new spot each time the previous one is reached; if none is found, the goal
            // just continues.
            if (this.stallion.getNavigation().isDone()) {
                this.tryMoveTo();
            }
            return true;
        }

        @Override
        public void start() {
            this.stallion.setSprinting(true);
        }

        @Override
        public void stop() {
            this.stallion.setSprinting(false);
        }

        private boolean tryMoveTo() {
            Vec3 pos = DefaultRandomPos.getPos(this.stallion, 16, 7);
            if (pos == null) {
                return false;
            }
            this.stallion.getNavigation().moveTo(pos.x, pos.y, pos.z, this.speed);
            return true;
        }
    }

    /**
     * Sends untamed, unridden horses running from the nearest sprinting survival-mode player
     * within `distance`. It keeps them running until that player stops sprinting or falls far
     * enough behind.
     */
    private static final class AvoidSprintingPlayerGoal extends Goal {
        private final StallionEntity stallion;
        private final double distance;
        private final double speedModifier;
        @Nullable
        private Player sprintingPlayer;
        @Nullable
        private Path path;

        private AvoidSprintingPlayerGoal(StallionEntity stallion, double distance, double speedModifier) {
            this.stallion = stallion;
            this.distance = distance;
            this.speedModifier = speedModifier;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (this.stallion.isTamed() || this.stallion.isVehicle()) {
                return false;
            }

            this.sprintingPlayer = this.findNearestSprintingPlayer();
            if (this.sprintingPlayer == null) {
                return false;
            }

            // Picks a random point away from the player's current position, within 16 blocks
            // horizontally and 7 vertically.
            Vec3 destination = DefaultRandomPos.getPosAway(this.stallion, 16, 7, this.sprintingPlayer.position());
            if (destination == null) {
                return false;
            }

            // The path is built here so the goal refuses to start when no route exists; `start`
            // reuses it.
            this.path = this.stallion.getNavigation().createPath(destination.x, destination.y, destination.z, 0);
            return this.path != null;
        }

        @Override
        public boolean canContinueToUse() {
            if (this.sprintingPlayer == null || !this.sprintingPlayer.isSprinting()) {
                return false;
            }
            // The stop distance is sqrt(2) times the detection distance: with 8 blocks the squared
            // limit is 128, about 11.3 blocks. The goal therefore does not end as soon as the
            // player leaves the search box.
            if (this.stallion.distanceToSqr(this.sprintingPlayer) >= this.distance * this.distance * 2.0D) {
                return false;
            }
            // Re-routes away from the player's latest position whenever the current path is
            // finished.
            if (this.stallion.getNavigation().isDone()) {
                Vec3 dest = DefaultRandomPos.getPosAway(this.stallion, 16, 7, this.sprintingPlayer.position());
                if (dest != null) {
                    this.stallion.getNavigation().moveTo(dest.x, dest.y, dest.z, this.speedModifier);
                }
            }
            return true;
        }

        @Override
        public void start() {
            this.stallion.fleeingSprintingPlayer = true;
            this.stallion.getNavigation().moveTo(this.path, this.speedModifier);
        }

        @Override
        public void stop() {
            this.stallion.fleeingSprintingPlayer = false;
            this.sprintingPlayer = null;
            this.path = null;
        }

        @Nullable
        private Player findNearestSprintingPlayer() {
            // The search uses a box grown by `distance` around the horse rather than a sphere, and
            // the nearest match is chosen by squared distance.
            return this.stallion.level().getEntitiesOfClass(
                            Player.class,
                            this.stallion.getBoundingBox().inflate(this.distance),
                            player -> player.isSprinting() && !player.isCreative() && !player.isSpectator()
                    ).stream()
                    .min(Comparator.comparingDouble(this.stallion::distanceToSqr))
                    .orElse(null);
        }
    }
}
