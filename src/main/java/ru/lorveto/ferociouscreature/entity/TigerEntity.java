/*
 * A tiger mob that hunts players and anything that hurts it, syncs its colour variant, hunt state
 * and climbing flag to clients, climbs log and leaf blocks, and picks GeckoLib animations from
 * that synced state. Targeting goals choose the prey, and the nested hunt goal then runs a
 * tick-driven state machine on the server. The hunt stalks, freezes and pounces while unseen, then
 * charges, leaps, circles and recovers once alerted. The hunt writes its state through
 * setTigerState, and animPredicate reads it back on the client. tick and travel work as a pair:
 * tick decides on the server whether the tiger is climbing, and travel applies the climbing
 * motion.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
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

public class TigerEntity extends PathfinderMob implements GeoEntity {

    /**
     * Stored variants are always reduced with floorMod by VARIANT_COUNT, so only 0 or 1 ever reach
     * the synced data.
     */
    public static final int VARIANT_ORANGE = 0;
    public static final int VARIANT_WHITE = 1;
    private static final int VARIANT_COUNT = 2;

    /**
     * Hunt states written by TigerHuntGoal and read by animPredicate; they travel to clients
     * through DATA_STATE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_STALKING = 1;
    public static final int STATE_FROZEN = 2;
    public static final int STATE_CHARGING = 3;
    public static final int STATE_CIRCLING = 4;
    public static final int STATE_RETREATING = 5;
    public static final int STATE_RECOVERING = 6;

    /**
     * Lowest upward speed per tick that travel enforces while the climbing flag is set.
     */
    private static final double CLIMB_SPEED = 0.12;

    /**
     * Synced entries so the client-side renderer and animation predicate see server-side variant,
     * hunt state and climbing.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(TigerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(TigerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.defineId(TigerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Looping animations; death uses play-and-hold so the last death frame stays up.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("Idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("Walking");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("Running");
    private static final RawAnimation ANIM_STALK = RawAnimation.begin().thenLoop("Hid");
    private static final RawAnimation ANIM_CLIMB = RawAnimation.begin().thenLoop("Podiom");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("Death");

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set to at least 80 by hurt and counted down once per server tick; while it is positive,
     * shouldAlert forces the hunt into assault mode.
     */
    private int hurtMemoryTicks;
    /**
     * Together with cachedTouchingTree, limits the block scan in isTouchingTree to one run every 4
     * ticks while the tiger stays against a wall.
     */
    private int treeCheckCooldown;
    private boolean cachedTouchingTree;

    public TigerEntity(EntityType<? extends TigerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // STEP_HEIGHT 1.0 lets the tiger walk up full one-block rises without jumping.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 48.0D)
                .add(Attributes.ATTACK_DAMAGE, 13.0D)
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void registerGoals() {
        // The hunt goal has the highest priority and claims MOVE, LOOK and JUMP, so the stroll and
        // look goals below it pause while a target is held.
        this.goalSelector.addGoal(1, new TigerHuntGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation comes before seeking players; the player goal's predicate skips creative and
        // spectator players, and its true argument means the player must be visible.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                target -> !(target instanceof Player player && (player.isCreative() || player.isSpectator()))));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The super call must come first so the base entity's own synced entries are defined
        // before these three.
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, VARIANT_ORANGE);
        builder.define(DATA_STATE, STATE_IDLE);
        builder.define(DATA_CLIMBING, false);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Wall-climber navigation allows paths that go straight up walls, which this class turns
        // into motion through onClimbable and travel.
        return new WallClimberNavigation(this, level);
    }

    public boolean isClimbing() {
        return this.entityData.get(DATA_CLIMBING);
    }

    public void setClimbing(boolean climbing) {
        this.entityData.set(DATA_CLIMBING, climbing);
    }

    @Override
    public boolean onClimbable() {
        return this.isClimbing();
    }

    /**
     * Returns true when a log/leaves block lies within the tiger's bounding box, inflated slightly
     * horizontally so blocks touching the box face still count as contact.
     */
    private boolean isTouchingTree() {
        // Example: a box spanning x 10.4–11.6 grows to 10.22–11.78, so block columns 10 and 11 are
        // scanned, plus any log directly beside a face.
        AABB box = this.getBoundingBox().inflate(0.18D, 0.0D, 0.18D);
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        // betweenClosed includes both corner blocks; the scan stops at the first log or leaves
        // block.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState st = this.level().getBlockState(pos);
            if (st.is(BlockTags.LOGS) || st.is(BlockTags.LEAVES)) return true;
        }
        return false;
    }

    @Override
    public void travel(Vec3 input) {
        // Movement runs first and the result is then adjusted, e.g. a falling m.y of -0.08 becomes
        // 0.12, and 0.15 of the tree's direction is added horizontally to keep the tiger pressed
        // against the trunk.
        super.travel(input);
        if (this.isClimbing()) {
            Vec3 m = this.getDeltaMovement();
            Vec3 toTree = treeDirection();
            this.setDeltaMovement(
                    m.x + toTree.x * 0.15,
                    Math.max(m.y, CLIMB_SPEED),
                    m.z + toTree.z * 0.15
            );
        }
    }

    /**
     * Probes one block per horizontal direction at mid-height, just past half the hitbox width,
     * and returns the unit step of the first log or leaves found in Direction.Plane.HORIZONTAL
     * order; Vec3.ZERO leaves travel with only the vertical lift.
     */
    private Vec3 treeDirection() {
        float half = this.getBbWidth() * 0.5F + 0.1F;
        double midY = this.getY() + this.getBbHeight() * 0.5D;
        Vec3 pos = this.position();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos bp = BlockPos.containing(
                    pos.x + dir.getStepX() * half,
                    midY,
                    pos.z + dir.getStepZ() * half
            );
            BlockState st = this.level().getBlockState(bp);
            if (st.is(BlockTags.LOGS) || st.is(BlockTags.LEAVES)) {
                return new Vec3(dir.getStepX(), 0, dir.getStepZ());
            }
        }
        return Vec3.ZERO;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Each spawn gets a random variant 0 or 1; a tiger loaded from disk instead takes its
        // saved variant in readAdditionalSaveData.
        this.setColorVariant(this.random.nextInt(VARIANT_COUNT));
        return data;
    }

    @Override
    public void tick() {
        super.tick();
        // Server only; the climbing flag then reaches clients as synced data.
        if (!this.level().isClientSide) {
            if (this.hurtMemoryTicks > 0) this.hurtMemoryTicks--;

            // Climbing holds only while pushing into a wall. On first contact the cooldown is 0,
            // so --0 gives -1 and the scan runs at once, and it runs again every 4 ticks after
            // that; leaving the wall resets the cooldown so the next contact scans immediately.
            if (this.horizontalCollision) {
                if (--this.treeCheckCooldown <= 0) {
                    this.cachedTouchingTree = isTouchingTree();
                    this.treeCheckCooldown = 4;
                }
                this.setClimbing(this.cachedTouchingTree);
            } else {
                this.setClimbing(false);
                this.treeCheckCooldown = 0;
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Nothing happens unless the damage actually applied, and only on the server.
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide) {
            Entity attacker = source.getEntity();
            // Any living attacker becomes the target, with an exception for creative or spectator
            // players, matching the hunt goal's canUse.
            if (attacker instanceof LivingEntity living && living.isAlive()
                    && !(living instanceof Player player && (player.isCreative() || player.isSpectator()))) {
                this.setTarget(living);
            }
            // 80 ticks of alert memory; Math.max keeps a longer remainder if one is already
            // running.
            this.hurtMemoryTicks = Math.max(this.hurtMemoryTicks, 80);
        }
        return hurt;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved under TigerVariant; on load a missing key reads as 0, the orange variant.
        tag.putInt("TigerVariant", this.getColorVariant());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setColorVariant(tag.getInt("TigerVariant"));
    }

    public int getColorVariant() {
        // floorMod keeps the result in range even for odd synced values, e.g. -1 gives 1 and 5
        // gives 1.
        return Math.floorMod(this.entityData.get(DATA_VARIANT), VARIANT_COUNT);
    }

    public void setColorVariant(int variant) {
        this.entityData.set(DATA_VARIANT, Math.floorMod(variant, VARIANT_COUNT));
    }

    public int getTigerState() {
        return this.entityData.get(DATA_STATE);
    }

    /**
     * No range check; values outside the listed states fall through to walk or idle in
     * animPredicate.
     */
    public void setTigerState(int state) {
        this.entityData.set(DATA_STATE, state);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.TIGER_IDLE.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource ds) {
        return ModSounds.TIGER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.TIGER_DEATH.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 3-tick blend between animations, driven by animPredicate each
        // time it is evaluated.
        controllers.add(new AnimationController<>(this, "tiger_controller", 3, this::animPredicate));
    }

    /**
     * Priority: death, then climbing, then hunt state, then plain movement; STATE_IDLE,
     * STATE_RECOVERING and any other value get walk or idle.
     */
    private <T extends GeoAnimatable> PlayState animPredicate(AnimationState<T> state) {
        if (this.isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }
        if (this.isClimbing()) {
            return state.setAndContinue(ANIM_CLIMB);
        }
        int s = this.getTigerState();
        if (s == STATE_STALKING || s == STATE_FROZEN) {
            return state.setAndContinue(ANIM_STALK);
        }
        if (s == STATE_CHARGING || s == STATE_CIRCLING) {
            return state.setAndContinue(ANIM_RUN);
        }
        return state.isMoving() ? state.setAndContinue(ANIM_WALK) : state.setAndContinue(ANIM_IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animCache;
    }

    /**
     * A server-side hunt state machine. While not alerted it cycles STALKING and FROZEN and leaves
     * through a pounce; once alerted it moves between CHARGING, CIRCLING and RECOVERING through
     * decideAssaultMove. The alerted flag latches until stop and start reset it.
     */
    private static final class TigerHuntGoal extends Goal {

        /**
         * Durations are in game ticks, e.g. MAX_STALK_TICKS 160 is 8 seconds at 20 ticks per
         * second.
         */
        private static final int FREEZE_TICKS = 16;
        private static final int RECOVER_TICKS = 12;
        private static final int ATTACK_COOLDOWN = 28;
        private static final int MAX_STALK_TICKS = 160;
        private static final int MAX_CHARGE_TICKS = 40;
        private static final int LEAP_COOLDOWN = 64;

        /**
         * Squared distances so they compare directly with distanceToSqr: pounce from about 2.24 to
         * 10 blocks, alert sight 12 blocks, leap 3 to 8 blocks.
         */
        private static final double POUNCE_MIN_RANGE_SQ = 5.0;
        private static final double POUNCE_MAX_RANGE_SQ = 100.0;
        private static final double ALERT_SIGHT_RANGE_SQ = 144.0;
        private static final double LEAP_MIN_RANGE_SQ = 9.0;
        private static final double LEAP_MAX_RANGE_SQ = 64.0;

        private final TigerEntity tiger;
        private int actionTimer;
        private int attackCooldown;
        private int stalkTimer;
        private int repositionTimer;
        private int leapCooldown;
        /**
         * +1 or -1; picks which side of the target flankPoint and moveAssaultCircle aim for.
         */
        private int flankSide = 1;
        private boolean alerted;
        private boolean leapStrike;

        /**
         * Snapshot from readTarget, reused for up to 3 ticks; readCooldown counts down to the next
         * refresh.
         */
        private TargetRead cachedRead;
        private int readCooldown;

        TigerHuntGoal(TigerEntity tiger) {
            this.tiger = tiger;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The same rule as the player targeting predicate, so a hunt ends when its prey turns
            // creative or spectator.
            LivingEntity target = this.tiger.getTarget();
            return target != null
                    && target.isAlive()
                    && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.tiger.getTarget();
            return target != null
                    && target.isAlive()
                    && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        /**
         * The timers count game ticks, so the hunt is ticked on every one, not every other.
         */
        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // attackCooldown is capped at 10 instead of cleared, so a new hunt can strike within
            // 10 ticks even if an earlier hunt left a longer wait.
            this.flankSide = this.tiger.random.nextBoolean() ? 1 : -1;
            this.attackCooldown = Math.min(this.attackCooldown, 10);
            this.alerted = false;
            this.leapStrike = false;
            this.leapCooldown = 0;
            this.stalkTimer = 0;
            this.cachedRead = null;
            this.readCooldown = 0;
            // Every hunt begins in stealth, since alerted was just cleared.
            this.tiger.setTigerState(STATE_STALKING);
        }

        @Override
        public void stop() {
            // attackCooldown and leapCooldown are left as they are here; start caps or clears them
            // on the next hunt.
            this.tiger.setTigerState(STATE_IDLE);
            this.tiger.setSprinting(false);
            this.actionTimer = 0;
            this.stalkTimer = 0;
            this.repositionTimer = 0;
            this.alerted = false;
            this.leapStrike = false;
            this.cachedRead = null;
            this.readCooldown = 0;
        }

        @Override
        public void tick() {
            LivingEntity target = this.tiger.getTarget();
            if (target == null) return;

            this.tiger.getLookControl().setLookAt(target, 35.0F, 35.0F);

            // Cooldowns tick down before any decision, so a value of 1 allows an action on this
            // same tick.
            if (this.attackCooldown > 0) this.attackCooldown--;
            if (this.repositionTimer > 0) this.repositionTimer--;
            if (this.leapCooldown > 0) this.leapCooldown--;

            // Re-read target state every 3 ticks — the line-of-sight checks are the expensive bits.
            if (--this.readCooldown <= 0 || this.cachedRead == null) {
                this.cachedRead = this.readTarget(target);
                this.readCooldown = 3;
            }
            TargetRead read = this.cachedRead;

            // One-way latch: alerted becomes true here, in tickStealth, or in beginPounce, and
            // only stop or start set it back to false.
            if (!this.alerted && this.shouldAlert(read)) {
                this.alerted = true;
            }

            if (this.alerted) {
                this.tickAssault(target, read);
            } else {
                this.tickStealth(target, read);
            }
        }

        private boolean shouldAlert(TargetRead read) {
            // Examples: just hurt, within about 2.24 blocks, or seen from 11 blocks away (121 ≤
            // 144) all alert; being seen from 13 blocks (169) does not.
            if (this.tiger.hurtMemoryTicks > 0) return true;
            if (read.distanceSq() <= POUNCE_MIN_RANGE_SQ) return true;
            return read.seenByTarget() && read.distanceSq() <= ALERT_SIGHT_RANGE_SQ;
        }

        private void tickStealth(LivingEntity target, TargetRead read) {
            int state = this.tiger.getTigerState();
            // Frozen means standing still for actionTimer ticks; a pounce chance ends it early,
            // and on timeout the tiger either charges if still seen or goes back to stalking.
            if (state == STATE_FROZEN) {
                this.tiger.getNavigation().stop();
                this.tiger.setSprinting(false);
                this.actionTimer--;
                if (this.canPounce(read)) {
                    this.beginPounce(target, read);
                } else if (this.actionTimer <= 0) {
                    if (read.seenByTarget()) {
                        this.alerted = true;
                        this.beginCharge(target);
                    } else {
                        this.beginStalk();
                    }
                }
                return;
            }

            // Any state left over from assault is turned back into stalking, which also resets
            // stalkTimer and the flank timer.
            if (state != STATE_STALKING) this.beginStalk();
            this.stalkTimer++;
            this.tiger.setSprinting(false);

            // The pounce check comes before the seen check, so a seen tiger with a pounce opening
            // attacks instead of freezing; after 160 stalking ticks it pounces regardless.
            if (this.canPounce(read) || this.stalkTimer >= MAX_STALK_TICKS) {
                this.beginPounce(target, read);
            } else if (read.seenByTarget()) {
                this.beginFreeze();
            } else {
                this.moveToAmbushPoint(target, read, 0.85D);
            }
        }

        private void tickAssault(LivingEntity target, TargetRead read) {
            int state = this.tiger.getTigerState();

            // Waits the RECOVER_TICKS set by beginRecover while standing, since beginRecover
            // stopped navigation.
            if (state == STATE_RECOVERING) {
                this.tiger.setSprinting(false);
                if (--this.actionTimer <= 0) this.decideAssaultMove(target, read);
                return;
            }

            if (state == STATE_CIRCLING) {
                this.tiger.setSprinting(true);
                this.actionTimer--;
                // Circling ends with a strike when one is possible, and otherwise with a fresh
                // decision when the timer expires.
                if (this.canStrike(target, read)) {
                    this.strike(target, read);
                    this.beginRecover();
                } else if (this.actionTimer <= 0) {
                    this.decideAssaultMove(target, read);
                } else {
                    this.moveAssaultCircle(target, 1.2D);
                }
                return;
            }

            // Any other state, such as STALKING or FROZEN left over when stealth turned into an
            // alert, starts a charge here.
            if (state != STATE_CHARGING) this.beginCharge(target);
            this.tiger.setSprinting(true);
            this.actionTimer--;
            // Re-issues the path to the target's current location every tick.
            this.tiger.getNavigation().moveTo(target, 1.7D);
            if (this.canStrike(target, read)) {
                this.strike(target, read);
                this.beginRecover();
            } else if (this.actionTimer <= 0) {
                this.decideAssaultMove(target, read);
            }
        }

        /**
         * Checks in order: strike if in reach, leap down from high ground, random mid-range leap,
         * circle while the attack cooldown runs within 10 blocks, otherwise charge.
         */
        private void decideAssaultMove(LivingEntity target, TargetRead read) {
            if (this.canStrike(target, read)) {
                this.strike(target, read);
                this.beginRecover();
                return;
            }

            double distSq = read.distanceSq();
            // High-ground leap: more than 1.4 blocks above the target and within about 9.5 blocks
            // (90 squared), with no line-of-sight check.
            if (this.leapCooldown <= 0
                    && this.tiger.getY() > target.getY() + 1.4D
                    && distSq <= 90.0D) {
                this.beginLeap(target, read);
                return;
            }

            // Mid-range leap with line of sight; small chance so the tiger still spends most time
            // chasing via navigation.
            if (this.leapCooldown <= 0
                    && distSq >= LEAP_MIN_RANGE_SQ
                    && distSq <= LEAP_MAX_RANGE_SQ
                    && read.hasLineOfSight()
                    && this.tiger.random.nextInt(3) == 0) {
                this.beginLeap(target, read);
                return;
            }

            // Circling fills the attack cooldown instead of waiting in reach; farther than 10
            // blocks it charges to close the gap.
            if (this.attackCooldown > 0 && distSq <= POUNCE_MAX_RANGE_SQ) {
                this.beginAssaultCircle();
            } else {
                this.beginCharge(target);
            }
        }

        private void beginStalk() {
            this.tiger.setTigerState(STATE_STALKING);
            this.tiger.setSprinting(false);
            this.stalkTimer = 0;
            this.repositionTimer = 0;
        }

        private void beginFreeze() {
            this.tiger.setTigerState(STATE_FROZEN);
            this.tiger.getNavigation().stop();
            this.tiger.setSprinting(false);
            // Lasts 16 to 25 ticks.
            this.actionTimer = FREEZE_TICKS + this.tiger.random.nextInt(10);
        }

        private void beginCharge(LivingEntity target) {
            this.tiger.setTigerState(STATE_CHARGING);
            this.tiger.setSprinting(true);
            this.leapStrike = false;
            // The charge gets 40 ticks before decideAssaultMove runs again, unless a strike lands
            // first.
            this.actionTimer = MAX_CHARGE_TICKS;
            this.tiger.getNavigation().moveTo(target, 1.7D);
        }

        /**
         * Adds an impulse toward the target on top of the path. Example: 6 blocks gives horizontal
         * 0.42 + 0.30 = 0.72; the 0.5 cap is reached at 10 blocks, giving 0.92. leapStrike makes
         * the next hit use 1.6 knockback.
         */
        private void beginLeap(LivingEntity target, TargetRead read) {
            this.tiger.setTigerState(STATE_CHARGING);
            this.tiger.setSprinting(true);
            this.actionTimer = MAX_CHARGE_TICKS;
            this.leapCooldown = LEAP_COOLDOWN;
            this.leapStrike = true;
            this.tiger.getNavigation().moveTo(target, 1.7D);
            Vec3 flat = this.flatVectorTo(target);
            double distance = flat.length();
            Vec3 dir = distance < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.scale(1.0D / distance);
            double horizontal = 0.42D + Math.min(0.5D, distance * 0.05D);
            // Smaller vertical kick when the tiger is already more than a block above the target.
            double vertical = this.tiger.getY() > target.getY() + 1.0D ? 0.10D : 0.42D;
            this.tiger.setDeltaMovement(this.tiger.getDeltaMovement().add(
                    dir.x * horizontal,
                    vertical,
                    dir.z * horizontal
            ));
        }

        private void beginAssaultCircle() {
            this.tiger.setTigerState(STATE_CIRCLING);
            this.tiger.setSprinting(true);
            this.leapStrike = false;
            // Circles for 14 to 25 ticks and flips flank side half the time.
            this.actionTimer = 14 + this.tiger.random.nextInt(12);
            this.repositionTimer = 0;
            if (this.tiger.random.nextInt(2) == 0) this.flankSide *= -1;
        }

        /**
         * Enters assault directly by setting alerted; the leap impulse is skipped when already
         * within POUNCE_MIN_RANGE_SQ.
         */
        private void beginPounce(LivingEntity target, TargetRead read) {
            this.tiger.setTigerState(STATE_CHARGING);
            this.tiger.setSprinting(true);
            this.actionTimer = MAX_CHARGE_TICKS;
            this.stalkTimer = 0;
            this.alerted = true;
            this.tiger.getNavigation().moveTo(target, 1.7D);

            if (read.distanceSq() > POUNCE_MIN_RANGE_SQ) {
                Vec3 leap = this.flatVectorTo(target).normalize();
                double distance = Math.sqrt(read.distanceSq());
                // Example: 5 blocks gives 0.3 + 0.2 = 0.5; pounces only happen up to 10 blocks,
                // which gives the capped 0.7.
                double impulse = 0.3D + Math.min(0.4D, distance * 0.04D);
                this.tiger.setDeltaMovement(this.tiger.getDeltaMovement().add(
                        leap.x * impulse,
                        0.28D,
                        leap.z * impulse
                ));
            }
        }

        private void beginRecover() {
            this.tiger.setTigerState(STATE_RECOVERING);
            this.tiger.setSprinting(false);
            this.tiger.getNavigation().stop();
            this.actionTimer = RECOVER_TICKS;
        }

        /**
         * The cooldown is set even when doHurtTarget fails. Knockback is 1.6 after a leap, 1.35
         * from an ambush angle and 0.8 otherwise, with the direction taken from the target toward
         * the tiger so the target is pushed away.
         */
        private void strike(LivingEntity target, TargetRead read) {
            if (this.tiger.doHurtTarget(target)) {
                double knockback = this.leapStrike ? 1.6D : read.ambushAngle() ? 1.35D : 0.8D;
                target.knockback(knockback, this.tiger.getX() - target.getX(), this.tiger.getZ() - target.getZ());
            }
            this.leapStrike = false;
            this.attackCooldown = ATTACK_COOLDOWN;
        }

        private boolean canStrike(LivingEntity target, TargetRead read) {
            // Example reach: a 1.0-wide tiger and a 0.6-wide target give 2.1 + 0.6 = 2.7 blocks,
            // so 7.29 squared.
            return this.attackCooldown <= 0 && read.distanceSq() <= this.attackReachSq(target);
        }

        private boolean canPounce(TargetRead read) {
            if (this.attackCooldown > 0) return false;
            // No pounce without line of sight to the target.
            if (!read.hasLineOfSight()) return false;
            // Very close is always fine (tiger is basically on top of them).
            if (read.distanceSq() < POUNCE_MIN_RANGE_SQ) return true;
            if (read.distanceSq() > POUNCE_MAX_RANGE_SQ) return false;
            // Within range, a pounce needs an opening: attacking from behind, a weak or fleeing
            // target, or more than 45 unseen stalking ticks.
            return read.ambushAngle()
                    || read.targetWeak()
                    || read.targetMovingAway()
                    || (!read.seenByTarget() && this.stalkTimer > 45);
        }

        private TargetRead readTarget(LivingEntity target) {
            double distanceSq = this.tiger.distanceToSqr(target);
            // Line of sight in either direction counts towards being seen.
            boolean targetLineOfSight = target.hasLineOfSight(this.tiger);
            boolean tigerLineOfSight = this.tiger.hasLineOfSight(target);
            Vec3 toTiger = this.tiger.getEyePosition().subtract(target.getEyePosition());
            Vec3 look = target.getLookAngle();
            // Guard against normalizing a zero-length vector when the eyes coincide.
            double dot = toTiger.lengthSqr() < 0.0001D ? 1.0D : look.dot(toTiger.normalize());
            // Seen needs the target to look within about 53 degrees of the tiger (dot above 0.6);
            // ambush holds when the target cannot see the tiger or the tiger is more than about
            // 101 degrees off its look (dot below -0.2).
            boolean seen = (targetLineOfSight || tigerLineOfSight) && dot > 0.60D;
            boolean ambush = !targetLineOfSight || dot < -0.2D;
            // A max health of zero or less counts as full health, avoiding division by zero.
            float healthPct = target.getMaxHealth() <= 0.0F ? 1.0F : target.getHealth() / target.getMaxHealth();
            Vec3 targetVelocity = target.getDeltaMovement();
            Vec3 awayFromTiger = target.position().subtract(this.tiger.position());
            // Fleeing means squared horizontal speed above 0.015 (about 0.12 blocks per tick) and
            // a heading within about 75 degrees of straight away from the tiger.
            boolean movingAway = awayFromTiger.lengthSqr() > 0.0001D
                    && targetVelocity.horizontalDistanceSqr() > 0.015D
                    && targetVelocity.normalize().dot(awayFromTiger.normalize()) > 0.25D;
            boolean weak = healthPct < 0.42F;

            return new TargetRead(distanceSq, tigerLineOfSight, seen, ambush, weak, movingAway);
        }

        /**
         * Every 12 to 23 ticks there is a 1 in 4 chance to switch flank side. The goal sits 5.8
         * blocks behind the target when the tiger is seen and 3.7 when it is not, 1.9 to the side;
         * if no path exists, it falls back to a direct path at 82% speed.
         */
        private void moveToAmbushPoint(LivingEntity target, TargetRead read, double speed) {
            if (this.repositionTimer <= 0) {
                this.repositionTimer = 12 + this.tiger.random.nextInt(12);
                if (this.tiger.random.nextInt(4) == 0) this.flankSide *= -1;
            }
            Vec3 goal = this.flankPoint(target, read.seenByTarget() ? 5.8D : 3.7D, 1.9D);
            if (!this.tiger.getNavigation().moveTo(goal.x, goal.y, goal.z, speed)) {
                this.tiger.getNavigation().moveTo(target, speed * 0.82D);
            }
        }

        /**
         * The goal is recomputed every circling tick, so the tiger keeps moving around the target.
         * Example: tiger due east with flankSide 1 gives radial (1,0,0) and tangent (0,0,2.5), so
         * the goal is target + (3, 0, 2.5).
         */
        private void moveAssaultCircle(LivingEntity target, double speed) {
            if (this.repositionTimer <= 0) {
                this.repositionTimer = 8 + this.tiger.random.nextInt(8);
                if (this.tiger.random.nextInt(3) == 0) this.flankSide *= -1;
            }

            Vec3 radial = this.tiger.position().subtract(target.position());
            if (radial.horizontalDistanceSqr() < 0.0001D) {
                // When the tiger stands exactly on the target, a random horizontal direction keeps
                // normalize from receiving a zero vector.
                radial = new Vec3(this.tiger.random.nextDouble() - 0.5D, 0.0D, this.tiger.random.nextDouble() - 0.5D);
            }
            radial = new Vec3(radial.x, 0.0D, radial.z).normalize();
            Vec3 tangent = new Vec3(-radial.z, 0.0D, radial.x).scale(this.flankSide * 2.5D);
            Vec3 goal = target.position().add(radial.scale(3.0D)).add(tangent);
            if (!this.tiger.getNavigation().moveTo(goal.x, goal.y, goal.z, speed)) {
                this.tiger.getNavigation().moveTo(target, speed);
            }
        }

        /**
         * Returns a point behind where the target faces. Example: facing north (0,0,-1) with back
         * 3.7, side 1.9 and flankSide 1 gives target + (1.9, 0, 3.7).
         */
        private Vec3 flankPoint(LivingEntity target, double backDistance, double sideDistance) {
            Vec3 look = target.getLookAngle();
            Vec3 forward = new Vec3(look.x, 0.0D, look.z);
            // When the target looks straight up or down, the point is placed on the far side of
            // the target from the tiger.
            if (forward.lengthSqr() < 0.0001D) forward = this.flatVectorTo(target).scale(-1.0D);
            forward = forward.normalize();
            Vec3 side = new Vec3(-forward.z, 0.0D, forward.x).scale(this.flankSide * sideDistance);
            return target.position().subtract(forward.scale(backDistance)).add(side);
        }

        /**
         * Not normalized; callers scale or normalize it. Falls back to (0,0,1) when the horizontal
         * separation is under 0.01 blocks.
         */
        private Vec3 flatVectorTo(LivingEntity target) {
            Vec3 toTarget = target.position().subtract(this.tiger.position());
            if (toTarget.horizontalDistanceSqr() < 0.0001D) {
                return new Vec3(0.0D, 0.0D, 1.0D);
            }
            return new Vec3(toTarget.x, 0.0D, toTarget.z);
        }

        private double attackReachSq(LivingEntity target) {
            double reach = this.tiger.getBbWidth() * 2.1D + target.getBbWidth();
            return reach * reach;
        }

        /**
         * One read of the target: hasLineOfSight is the tiger's view of the target, and
         * seenByTarget and ambushAngle combine both views with the target's facing.
         */
        private record TargetRead(
                double distanceSq,
                boolean hasLineOfSight,
                boolean seenByTarget,
                boolean ambushAngle,
                boolean targetWeak,
                boolean targetMovingAway
        ) {
        }
    }
}
