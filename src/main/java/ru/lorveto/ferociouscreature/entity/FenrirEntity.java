/*
 * Server-side boss mob that runs one timed attack at a time and drives GeckoLib animations from a
 * synced action code. Each server tick refreshes the target, updates the boss bar, counts down
 * cooldowns, advances the current action, and then moves the crystal pillar and shard effects. The
 * combat goal calls chooseCombatAction only while actionTimer is zero. startAction and
 * finishAction write DATA_ACTION, which animPredicate reads. Pillars and shards are lists of
 * block-display entities that this mob moves every tick and discards when they expire or when it
 * is removed. Every hit goes through dealBossHit.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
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

public class FenrirEntity extends PathfinderMob implements GeoEntity {

    /**
     * Action codes stored in DATA_ACTION, where zero means no action is running. animPredicate
     * maps each code to an animation, and the roar reuses the burst animation.
     */
    private static final int ACTION_IDLE = 0;
    private static final int ACTION_BITE = 1;
    private static final int ACTION_SLAM = 2;
    private static final int ACTION_BURST = 3;
    private static final int ACTION_ROAR = 4;

    /**
     * Per-attack cooldowns in ticks. Each is set when its action starts and counted down by
     * tickCooldowns alongside actionTimer, so the bite's 20-tick cooldown has run out by the time
     * its 20-tick action ends.
     */
    private static final int BITE_COOLDOWN_TICKS = 20;
    private static final int SLAM_COOLDOWN_TICKS = 34;
    private static final int BURST_COOLDOWN_TICKS = 84;
    private static final int ROAR_COOLDOWN_TICKS = 120;

    /**
     * Minimum idle gap applied by finishAction after a normal action; a finished burst uses 12
     * ticks instead.
     */
    private static final int GLOBAL_RECOVERY_TICKS = 6;

    /**
     * Starting value of actionTimer for each action. The hit windows in tickAction are
     * elapsed-tick offsets inside these spans.
     */
    private static final int BITE_DURATION_TICKS = 20;
    private static final int SLAM_DURATION_TICKS = 27;
    private static final int BURST_DURATION_TICKS = 120;
    private static final int ROAR_DURATION_TICKS = 40;

    /**
     * A pillar rises for 12 ticks, holds for 18 and sinks for 14, a life of 44 ticks. It deals its
     * damage once, on the tick its age reaches the end of the rise.
     */
    private static final int CRYSTAL_PILLAR_RISE_TICKS = 12;
    private static final int CRYSTAL_PILLAR_HOLD_TICKS = 18;
    private static final int CRYSTAL_PILLAR_SINK_TICKS = 14;
    private static final int CRYSTAL_PILLAR_LIFETIME_TICKS = CRYSTAL_PILLAR_RISE_TICKS + CRYSTAL_PILLAR_HOLD_TICKS + CRYSTAL_PILLAR_SINK_TICKS;
    /**
     * Caps on effects tracked at once. Spawning simply stops when a list is full; older effects
     * are never evicted.
     */
    private static final int MAX_ACTIVE_CRYSTAL_PILLARS = 14;
    private static final int CRYSTAL_SHARD_FLIGHT_TICKS = 18;
    private static final int MAX_ACTIVE_CRYSTAL_SHARDS = 12;
    /**
     * Elapsed ticks inside a burst at which shards launch and at which the ring of pillars erupts.
     * Both fall well inside the 120-tick burst.
     */
    private static final int BURST_SHARD_LAUNCH_TICKS = 20;
    private static final int BURST_PILLAR_LAUNCH_TICKS = 54;
    /**
     * Horizontal radius around the Fenrir's position at spawn time inside which no pillar is
     * placed.
     */
    private static final double FENRIR_SAFE_PILLAR_RADIUS = 3.15D;

    /**
     * Synced so the client-side animation predicate sees the server's current action.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(FenrirEntity.class, EntityDataSerializers.INT);

    /**
     * Attack clips play once and then fall back to the idle loop, while death holds its last
     * frame.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlay("attack_1").thenLoop("idle");
    private static final RawAnimation ANIM_SLAM = RawAnimation.begin().thenPlay("attack_2").thenLoop("idle");
    private static final RawAnimation ANIM_BURST = RawAnimation.begin().thenPlay("attack_3").thenLoop("idle");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("death");

    /**
     * The boss bar is shown to each player while that player tracks this entity, and its progress
     * is set to the health ratio every server tick.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.translatable("entity.ferocious_creature.fenrir"),
            BossEvent.BossBarColor.PINK,
            BossEvent.BossBarOverlay.PROGRESS
    );
    /**
     * Live crystal effects owned by this mob. Each holds display entities that must be discarded
     * when the effect ends or the mob is removed.
     */
    private final List<CrystalPillarEffect> crystalPillars = new ArrayList<>();
    private final List<CrystalShardEffect> crystalShards = new ArrayList<>();

    /**
     * Ticks left in the current action. A value above zero means an action is running, and the
     * combat goal will not pick another.
     */
    private int actionTimer;
    /**
     * Total length of the current action, kept so tickAction can derive how many ticks have
     * elapsed.
     */
    private int actionDuration;
    /**
     * One-shot flag for the current action's main effect. It is also forced true once a hit window
     * has passed, so no late attempt happens.
     */
    private boolean actionHitApplied;
    private int biteCooldown;
    private int slamCooldown;
    private int burstCooldown;
    private int roarCooldown;
    private int globalCooldown;
    /**
     * Starts below phase 0 so the first engagement qualifies for a roar. It is raised to 1 after
     * the roar that follows dropping to half health.
     */
    private int announcedPhase = -1;
    /**
     * Throttles navigation moveTo calls while chasing, and delays path requests briefly after
     * direct stepping.
     */
    private int pathRecalcTimer;
    /**
     * Second one-shot flag, used only by the burst for its pillar eruption.
     */
    private boolean burstPillarsApplied;

    public FenrirEntity(EntityType<? extends FenrirEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 220;
    }

    /**
     * Base attributes. ATTACK_DAMAGE of 10 is the base for every hit, and pillars and shards scale
     * it by their own multipliers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 460.0D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.43D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.STEP_HEIGHT, 1.2D);
    }

    @Override
    protected void registerGoals() {
        // The combat goal holds the MOVE, LOOK and JUMP flags, so while it runs with a valid
        // target the stroll and look goals behind it stay idle.
        this.goalSelector.addGoal(1, new FenrirCombatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.92D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliation against an attacker comes first. Otherwise the nearest player is chosen, but
        // only a survival-mode one.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                true,
                entity -> entity instanceof Player player && this.isSurvivalPlayer(player)
        ));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New entities start with no action running.
        builder.define(DATA_ACTION, ACTION_IDLE);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // Boss bar visibility follows entity tracking, so only players who can see the Fenrir get
        // the bar.
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Effects are cleared before removal so their display entities do not outlive the mob.
        this.bossBar.removeAllPlayers();
        this.clearCrystalPillars();
        this.clearCrystalShards();
        super.remove(reason);
    }

    @Override
    public void tick() {
        // super.tick runs the mob's AI step, so the combat goal can start an action before
        // tickAction processes it in this same tick.
        super.tick();

        // All combat logic is server-only; clients only read the synced action code for animation.
        if (!this.level().isClientSide()) {
            this.refreshCombatTarget();
            this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());
            this.tickCooldowns();
            this.tickAction();
            this.tickCrystalPillars();
            this.tickCrystalShards();

            LivingEntity target = this.getTarget();
            // Yaw is snapped straight at the target every tick, on top of the look control, so the
            // body never lags behind during attacks.
            if (target != null && target.isAlive() && !this.isDeadOrDying()) {
                this.faceTarget(target);
            }
        }
    }

    /**
     * Keeps the current target if it is still valid; otherwise it re-picks the nearest valid
     * player by horizontal distance. The search box is inflated by follow range, so corner entries
     * can lie farther away than that. The squared check trims them. With a follow range of 40 the
     * limit is 1600: a player 30 blocks away (900) is taken, while one 45 blocks away (2025) is
     * ignored. Only players are considered here, although the hurt goal and hurt() can set other
     * targets.
     */
    private void refreshCombatTarget() {
        LivingEntity currentTarget = this.getTarget();
        if (this.isValidCombatTarget(currentTarget)) {
            return;
        }

        // The target is cleared first so that, when no player qualifies, the combat goal's
        // canContinueToUse fails and the goal stops.
        this.setTarget(null);

        double followRange = this.getAttributeValue(Attributes.FOLLOW_RANGE);
        Player nearestPlayer = null;
        double nearestDistSq = followRange * followRange;

        for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(followRange))) {
            if (!this.isValidCombatTarget(player)) {
                continue;
            }

            double distSq = this.horizDistSq(player);
            if (distSq < nearestDistSq) {
                nearestPlayer = player;
                nearestDistSq = distSq;
            }
        }

        if (nearestPlayer != null) {
            this.setTarget(nearestPlayer);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);

        if (hurt && !this.level().isClientSide()) {
            // A valid attacker replaces the current target even when that target is still valid.
            if (source.getEntity() instanceof LivingEntity living && this.isValidCombatTarget(living)) {
                this.setTarget(living);
            }

            if (!this.isDeadOrDying()) {
                // Vanilla hurt sounds are silenced further down, so this is the only hurt sound.
                // Its pitch varies between 0.94 and 1.06.
                this.playFenrirSound(ModSounds.FENRIR_HURT.get(), 1.45F, 0.94F + this.random.nextFloat() * 0.12F);
            }
        }

        return hurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!this.level().isClientSide()) {
            // Played before super.die so the death sound comes from the position at the moment of
            // death.
            this.playFenrirSound(ModSounds.FENRIR_DEATH.get(), 2.0F, 0.9F + this.random.nextFloat() * 0.08F);
        }

        super.die(damageSource);
    }

    public int getFenrirAction() {
        return this.entityData.get(DATA_ACTION);
    }

    /**
     * Writes the synced code; it is called only through startAction, finishAction and
     * cancelAction.
     */
    public void setFenrirAction(int action) {
        this.entityData.set(DATA_ACTION, action);
    }

    /**
     * Counters stop at zero, so a zero value means ready.
     */
    private void tickCooldowns() {
        if (this.globalCooldown > 0) {
            this.globalCooldown--;
        }
        if (this.biteCooldown > 0) {
            this.biteCooldown--;
        }
        if (this.slamCooldown > 0) {
            this.slamCooldown--;
        }
        if (this.burstCooldown > 0) {
            this.burstCooldown--;
        }
        if (this.roarCooldown > 0) {
            this.roarCooldown--;
        }
        if (this.pathRecalcTimer > 0) {
            this.pathRecalcTimer--;
        }
    }

    /**
     * Advances the running action by one tick and applies its timed effects. elapsed is 0 on the
     * first tick and duration minus 1 on the last. For a 20-tick bite that is 0 to 19, and
     * finishAction runs once the timer reaches zero.
     */
    private void tickAction() {
        if (this.actionTimer <= 0) {
            return;
        }

        LivingEntity target = this.getTarget();
        int action = this.getFenrirAction();
        int elapsed = this.actionDuration - this.actionTimer;

        // A roar plays out even after its target is lost. Every other action is cancelled at once
        // without a valid target, and every action once the Fenrir dies.
        if (this.isDeadOrDying() || action != ACTION_ROAR && !this.isValidCombatTarget(target)) {
            this.cancelAction();
            return;
        }

        // Because non-roar actions were cancelled above without a valid target, the target checks
        // inside the bite, slam and burst branches are only extra guards.
        if (target != null && target.isAlive()) {
            this.getLookControl().setLookAt(target, 18.0F, 18.0F);
        }

        switch (action) {
            // The bite lunges for the first 8 ticks and stops 2 blocks out. It then tries to land
            // one hit on each tick from elapsed 8 to 14, using a 3.25 reach, 0.7 knockback and 80
            // ticks of Slowness I. If all seven tries miss, the flag is set after tick 14 and the
            // bite ends without damage.
            case ACTION_BITE -> {
                this.getNavigation().stop();
                this.setSprinting(false);

                if (!this.actionHitApplied && elapsed < 8) {
                    this.controlledAttackStep(target, 0.18D, 2.0D);
                } else {
                    this.stopHorizontalMovement();
                }

                if (!this.actionHitApplied && elapsed >= 8 && elapsed <= 14 && target != null) {
                    if (this.hitTarget(target, 3.25D, 0.7D, 80, 0)) {
                        this.actionHitApplied = true;
                    }
                } else if (elapsed > 14) {
                    this.actionHitApplied = true;
                }
            }
            // The slam steps in for 10 ticks and stops 2.65 blocks out. Its pillars erupt under
            // the target on the first tick of the window, elapsed 12, because the flag is set at
            // once.
            case ACTION_SLAM -> {
                this.getNavigation().stop();
                this.setSprinting(false);

                if (elapsed < 10) {
                    this.controlledAttackStep(target, 0.13D, 2.65D);
                } else {
                    this.stopHorizontalMovement();
                }

                if (!this.actionHitApplied && elapsed >= 12 && elapsed <= 18) {
                    this.actionHitApplied = true;
                    this.spawnSlamPillars(target);
                    this.spawnCrystalPulse(3.0D, 24);
                } else if (elapsed > 18) {
                    this.actionHitApplied = true;
                }
            }
            // The burst closes in only until elapsed 28 or until the target is within a 5-block
            // focused reach. It pulses particles every 10 ticks from 0 to 80, nine pulses in all.
            // Shards fly at elapsed 20, and a ring of pillars rises around the Fenrir at 54.
            case ACTION_BURST -> {
                this.getNavigation().stop();
                this.setSprinting(false);

                if (target == null || elapsed >= 28 || this.horizDistSq(target) <= this.focusedHitReachSq(target, 5.0D)) {
                    this.stopHorizontalMovement();
                } else {
                    this.controlledAttackStep(target, 0.12D, 4.25D);
                }

                if (elapsed < 90 && elapsed % 10 == 0) {
                    this.spawnCrystalPulse(4.5D, 30);
                }

                if (!this.actionHitApplied && elapsed >= BURST_SHARD_LAUNCH_TICKS) {
                    this.actionHitApplied = true;
                    this.launchCrystalShards(target);
                    this.spawnCrystalPulse(4.8D, 36);
                }

                if (!this.burstPillarsApplied && elapsed >= BURST_PILLAR_LAUNCH_TICKS) {
                    this.burstPillarsApplied = true;
                    this.spawnBurstPillars(target);
                    this.spawnCrystalPulse(6.0D, 48);
                }
            }
            // The roar stands still. Its sound and pulse fire once, on the first tick.
            case ACTION_ROAR -> {
                this.getNavigation().stop();
                this.setSprinting(false);
                this.stopHorizontalMovement();

                if (elapsed == 0) {
                    this.playFenrirSound(ModSounds.FENRIR_AWAKENING.get(), 1.6F, 0.9F + this.random.nextFloat() * 0.1F);
                    this.spawnCrystalPulse(2.0D, 18);
                }
            }
            default -> {
            }
        }

        // Decrementing after the branch means the last tick still runs its branch before
        // finishAction resets the state.
        this.actionTimer--;
        if (this.actionTimer <= 0) {
            this.finishAction(action);
        }
    }

    /**
     * Resets both one-shot flags and stops pathing. The roar's cooldown is set here, while the
     * other cooldowns are set by their start helpers before this call.
     */
    private void startAction(int action, int duration) {
        this.setFenrirAction(action);
        this.actionTimer = duration;
        this.actionDuration = duration;
        this.actionHitApplied = false;
        this.burstPillarsApplied = false;
        this.getNavigation().stop();

        if (action == ACTION_ROAR) {
            this.roarCooldown = ROAR_COOLDOWN_TICKS;
        }
    }

    /**
     * Ends the action normally and sets the recovery gap: 12 ticks after a burst, 6 otherwise.
     * Math.max keeps a longer gap if one is already running.
     */
    private void finishAction(int previousAction) {
        this.setFenrirAction(ACTION_IDLE);
        this.actionTimer = 0;
        this.actionDuration = 0;
        this.actionHitApplied = false;
        this.burstPillarsApplied = false;
        this.setSprinting(false);
        this.globalCooldown = Math.max(
                this.globalCooldown,
                previousAction == ACTION_BURST ? 12 : GLOBAL_RECOVERY_TICKS
        );
    }

    /**
     * Clears the action without adding any recovery gap, unlike finishAction. It does nothing when
     * no action is running. It is called when the target is lost or the combat goal stops.
     */
    void cancelAction() {
        if (this.actionTimer <= 0) {
            return;
        }

        this.setFenrirAction(ACTION_IDLE);
        this.actionTimer = 0;
        this.actionDuration = 0;
        this.actionHitApplied = false;
        this.burstPillarsApplied = false;
        this.setSprinting(false);
    }

    /**
     * Makes the next engagement roar again and act at once. Per-attack cooldowns carry over.
     */
    void resetCombatEngagement() {
        this.announcedPhase = -1;
        this.globalCooldown = 0;
        this.pathRecalcTimer = 0;
    }

    /**
     * Picks the next action in priority order. First a roar, if a new health phase began and the
     * target is within 6 blocks. Next, in phase 1 a one-in-three burst within 10 blocks. Then, in
     * reach: a coin-flip burst in phase 1, a coin-flip slam, else a bite, else stand still. Then a
     * slam from up to 4 blocks. Otherwise chase. During the recovery gap it only closes distance
     * or holds. Example: at half health, 8 blocks away (64 ≤ 100), with the burst ready, there is
     * a 1 in 3 chance of bursting before the other checks run.
     */
    private void chooseCombatAction(LivingEntity target) {
        if (this.globalCooldown > 0) {
            this.chaseOrHold(target);
            return;
        }

        int phase = this.getCombatPhase();
        double distSq = this.horizDistSq(target);
        double reachSq = this.attackReachSq(target);

        if (phase > this.announcedPhase && this.roarCooldown <= 0 && distSq <= 36.0D) {
            this.announcedPhase = phase;
            this.startAction(ACTION_ROAR, ROAR_DURATION_TICKS);
            return;
        }

        if (phase == 1 && this.burstCooldown <= 0 && distSq <= 100.0D && this.random.nextInt(3) == 0) {
            this.startBurst();
            return;
        }

        if (distSq <= reachSq) {
            if (phase == 1 && this.burstCooldown <= 0 && this.random.nextBoolean()) {
                this.startBurst();
            } else if (this.slamCooldown <= 0 && this.random.nextBoolean()) {
                this.startSlam();
            } else if (this.biteCooldown <= 0) {
                this.startBite();
            } else {
                this.getNavigation().stop();
            }
            return;
        }

        if (distSq <= 16.0D && this.slamCooldown <= 0) {
            this.startSlam();
            return;
        }

        this.chaseTarget(target);
    }

    /**
     * Used during the recovery gap. It closes distance only while out of reach and otherwise
     * freezes horizontal motion so the Fenrir does not drift into the target.
     */
    private void chaseOrHold(LivingEntity target) {
        if (this.horizDistSq(target) > this.attackReachSq(target)) {
            this.chaseTarget(target);
        } else {
            this.getNavigation().stop();
            this.setSprinting(false);
            this.stopHorizontalMovement();
        }
    }

    private void startBite() {
        this.biteCooldown = BITE_COOLDOWN_TICKS;
        this.startAction(ACTION_BITE, BITE_DURATION_TICKS);
    }

    private void startSlam() {
        this.slamCooldown = SLAM_COOLDOWN_TICKS;
        this.startAction(ACTION_SLAM, SLAM_DURATION_TICKS);
    }

    private void startBurst() {
        this.burstCooldown = BURST_COOLDOWN_TICKS;
        this.startAction(ACTION_BURST, BURST_DURATION_TICKS);
    }

    /**
     * With line of sight and out of reach, navigation is dropped and velocity is set straight at
     * the target: 0.42, or 0.52 in phase 1, plus 0.06 beyond 14 blocks (196). Otherwise it paths
     * at a speed multiplier of 1.22, or 1.38 in phase 1, plus 0.10 beyond 14 blocks and 0.06
     * beyond 9 blocks. For example, phase 0 at 15 blocks gives 1.22 + 0.10 + 0.06 = 1.38. A path
     * is requested at most every 5 ticks.
     */
    private void chaseTarget(LivingEntity target) {
        int phase = this.getCombatPhase();
        double distSq = this.horizDistSq(target);
        this.faceTarget(target);

        if (this.hasLineOfSight(target) && distSq > this.attackReachSq(target)) {
            this.getNavigation().stop();

            double directSpeed = phase == 1 ? 0.52D : 0.42D;
            if (distSq > 196.0D) {
                directSpeed += 0.06D;
            }

            this.controlledAttackStep(target, directSpeed, 2.35D);
            this.setSprinting(phase == 1 || distSq > 49.0D);
            // After direct stepping, a path request waits up to 3 ticks once sight breaks, so the
            // two movement modes do not flip every tick.
            this.pathRecalcTimer = 3;
            return;
        }

        double speed = phase == 1 ? 1.38D : 1.22D;
        if (distSq > 196.0D) {
            speed += 0.10D;
        }
        if (distSq > 81.0D) {
            speed += 0.06D;
        }

        this.setSprinting(phase == 1 || distSq > 100.0D);

        if (this.pathRecalcTimer <= 0) {
            // If no path can be made, the Fenrir falls back to a direct step so it keeps
            // advancing.
            if (!this.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), speed)) {
                this.controlledAttackStep(target, phase == 1 ? 0.48D : 0.40D, 2.35D);
            }
            this.pathRecalcTimer = 5;
        }
    }

    /**
     * Overwrites horizontal velocity with a unit vector toward the target times speed, keeping
     * vertical velocity so gravity and jumps still work. Example: a target 3 blocks along x and 4
     * along z at speed 0.5 gives a direction of (0.6, 0.8) and a velocity of (0.3, y, 0.4). Inside
     * stopDistance, or when nearly overlapping, it halts instead.
     */
    private void controlledAttackStep(LivingEntity target, double speed, double stopDistance) {
        if (target == null || !target.isAlive()) {
            this.stopHorizontalMovement();
            return;
        }

        Vec3 delta = target.position().subtract(this.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() <= stopDistance * stopDistance || flat.lengthSqr() < 0.0001D) {
            this.stopHorizontalMovement();
            return;
        }

        Vec3 direction = flat.normalize();
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(direction.x * speed, movement.y, direction.z * speed);
    }

    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // Under 0.1 block apart the angle is unstable, so the current rotation is kept.
        if (dx * dx + dz * dz < 0.01D) {
            return;
        }

        // atan2 gives the angle from +X. Subtracting 90 converts it to Minecraft yaw, where 0
        // faces +Z: a target straight along +Z gives 90 − 90 = 0, and one along +X gives −90.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        this.setYRot(yaw);
        this.setYHeadRot(yaw);
        this.yBodyRot = yaw;
    }

    private void stopHorizontalMovement() {
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    /**
     * Damages a single target only if it is within the focused reach and within 5 blocks
     * vertically. Damage is the raw attack attribute. Knockback and slowness apply only when the
     * hurt call succeeds.
     */
    private boolean hitTarget(LivingEntity target, double radius, double knockback, int slowTicks, int slowAmplifier) {
        if (target == null || !target.isAlive()) {
            return false;
        }

        if (this.horizDistSq(target) > this.focusedHitReachSq(target, radius)) {
            return false;
        }

        if (Math.abs(this.getY() - target.getY()) > 5.0D) {
            return false;
        }

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = this.dealBossHit(target, damage);

        if (hurt) {
            // The direction argument runs from the victim toward the Fenrir, which is vanilla's
            // convention for pushing the victim away from the attacker.
            target.knockback(knockback, this.getX() - target.getX(), this.getZ() - target.getZ());
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowTicks, slowAmplifier, false, true));
        }

        return hurt;
    }

    /**
     * Hits every valid victim in a horizontal circle. The bounding box query is only a coarse
     * prefilter, and the squared-distance check trims it to the circle.
     */
    private void areaStrike(double radius, double knockback, int slowTicks, int slowAmplifier) {
        for (LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius))) {
            if (!this.isValidVictim(victim) || this.horizDistSq(victim) > radius * radius) {
                continue;
            }

            if (this.dealBossHit(victim, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE))) {
                victim.knockback(knockback, this.getX() - victim.getX(), this.getZ() - victim.getZ());
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowTicks, slowAmplifier, false, true));
            }
        }
    }

    /**
     * Slam pillars form a field centred on the target's feet. The centre pillar can be up to 4
     * blocks tall, and five more stand 1.35 to 2.85 blocks out, 3 to 4 blocks tall. Any spot
     * within the safety radius of the Fenrir is skipped.
     */
    private void spawnSlamPillars(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel) || target == null) {
            return;
        }

        Vec3 center = target.position();
        this.spawnCrystalPillarField(serverLevel, center.x, center.y, center.z, 5, 1.35D, 2.85D, 3, 4, true);
    }

    /**
     * The burst ring surrounds the Fenrir itself: eight pillars at 2.75 to 4.95 blocks, 2 to 5
     * tall. Spots that land within the 3.15 safety radius are dropped, so only the outer part of
     * that band produces pillars.
     */
    private void spawnBurstPillars(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 center = this.position();
        this.spawnCrystalPillarField(serverLevel, center.x, center.y, center.z, 8, 2.75D, 4.95D, 2, 5, false);
    }

    /**
     * Spreads count pillars evenly around the centre, starting from a random angle, with up to
     * ±0.275 radians of jitter each. With a count of 8 the step is 45 degrees. Height is minHeight
     * plus nextInt(max − min + 1); for 2 to 5 that is nextInt(4), giving 2 to 5. The cap is
     * rechecked before each pillar.
     */
    private void spawnCrystalPillarField(ServerLevel serverLevel, double centerX, double centerY, double centerZ, int count, double minRadius, double maxRadius, int minHeight, int maxHeight, boolean includeCenter) {
        if (this.crystalPillars.size() >= MAX_ACTIVE_CRYSTAL_PILLARS) {
            return;
        }

        if (includeCenter && this.spawnCrystalPillarAt(serverLevel, centerX, centerY, centerZ, maxHeight, FENRIR_SAFE_PILLAR_RADIUS)) {
            this.spawnCrystalPulse(1.6D, 10);
        }

        double baseAngle = this.random.nextDouble() * Math.PI * 2.0D;
        for (int i = 0; i < count && this.crystalPillars.size() < MAX_ACTIVE_CRYSTAL_PILLARS; i++) {
            double angle = baseAngle + (Math.PI * 2.0D * i / count) + (this.random.nextDouble() - 0.5D) * 0.55D;
            double radius = minRadius + this.random.nextDouble() * (maxRadius - minRadius);
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            int height = minHeight + this.random.nextInt(Math.max(1, maxHeight - minHeight + 1));

            if (this.spawnCrystalPillarAt(serverLevel, x, centerY, z, height, FENRIR_SAFE_PILLAR_RADIUS)) {
                this.spawnCrystalPulse(1.1D, 6);
            }
        }
    }

    /**
     * Places one pillar after the safety, floor and clearance checks. The strength bonus depends
     * on the requested height, not the height that fit. The effect is listed before its displays
     * are made so a failed creation can be undone. Positioning it right away puts the fresh
     * displays at their hidden, fully sunk offset.
     */
    private boolean spawnCrystalPillarAt(ServerLevel serverLevel, double x, double y, double z, int desiredHeight, double safeRadius) {
        if (this.crystalPillars.size() >= MAX_ACTIVE_CRYSTAL_PILLARS) {
            return false;
        }

        if (this.isWithinFenrirSafetyRadius(x, z, safeRadius)) {
            return false;
        }

        BlockPos base = this.findCrystalPillarBase(serverLevel, x, y, z, desiredHeight);
        if (base == null) {
            return false;
        }

        int height = this.getCrystalPillarHeight(serverLevel, base, desiredHeight);
        if (height <= 0) {
            return false;
        }

        double damageMultiplier = desiredHeight >= 5 ? 1.15D : 1.0D;
        double knockback = desiredHeight >= 5 ? 1.1D : 0.85D;
        CrystalPillarEffect effect = new CrystalPillarEffect(base, height, damageMultiplier, knockback);
        this.crystalPillars.add(effect);
        if (!this.spawnCrystalPillarDisplays(serverLevel, effect)) {
            this.discardCrystalPillar(effect);
            this.crystalPillars.remove(effect);
            return false;
        }
        this.updateCrystalPillarPosition(effect);

        serverLevel.playSound(
                null,
                base,
                SoundEvents.AMETHYST_BLOCK_HIT,
                SoundSource.HOSTILE,
                0.85F,
                0.72F + this.random.nextFloat() * 0.12F
        );

        return true;
    }

    /**
     * Each tick ages a pillar, moves its displays, deals its damage once at full rise, and
     * discards it at the end of its life. The iterator is used so removal is possible mid-loop.
     */
    private void tickCrystalPillars() {
        if (!(this.level() instanceof ServerLevel serverLevel) || this.crystalPillars.isEmpty()) {
            return;
        }

        Iterator<CrystalPillarEffect> iterator = this.crystalPillars.iterator();
        while (iterator.hasNext()) {
            CrystalPillarEffect effect = iterator.next();
            effect.age++;
            this.updateCrystalPillarPosition(effect);

            if (!effect.damageApplied && effect.age >= CRYSTAL_PILLAR_RISE_TICKS) {
                effect.damageApplied = true;
                this.damageCrystalPillar(serverLevel, effect);
            }

            if (effect.age >= CRYSTAL_PILLAR_LIFETIME_TICKS) {
                this.discardCrystalPillar(effect);
                iterator.remove();
            }
        }
    }

    /**
     * Display entities are discarded only on a server level, but the list is emptied either way.
     */
    private void clearCrystalPillars() {
        if (this.crystalPillars.isEmpty()) {
            return;
        }

        if (this.level() instanceof ServerLevel) {
            for (CrystalPillarEffect effect : this.crystalPillars) {
                this.discardCrystalPillar(effect);
            }
        }

        this.crystalPillars.clear();
    }

    private void clearCrystalShards() {
        if (this.crystalShards.isEmpty()) {
            return;
        }

        if (this.level() instanceof ServerLevel) {
            for (CrystalShardEffect effect : this.crystalShards) {
                this.discardCrystalShard(effect);
            }
        }

        this.crystalShards.clear();
    }

    /**
     * Builds one amethyst block per unit of height at offsets 0 to height − 1, then a bud on top.
     * On failure, parts already made stay in effect.parts so the caller's discard removes them.
     */
    private boolean spawnCrystalPillarDisplays(ServerLevel serverLevel, CrystalPillarEffect effect) {
        for (int offset = 0; offset < effect.height; offset++) {
            Display.BlockDisplay display = this.createCrystalDisplay(serverLevel, Blocks.AMETHYST_BLOCK.defaultBlockState());
            if (display == null) {
                return false;
            }
            effect.parts.add(new CrystalPillarPart(display, offset));
        }

        Display.BlockDisplay bud = this.createCrystalDisplay(serverLevel, Blocks.LARGE_AMETHYST_BUD.defaultBlockState());
        if (bud == null) {
            return false;
        }
        effect.parts.add(new CrystalPillarPart(bud, effect.height));
        return true;
    }

    /**
     * Block displays are configured through their saved-data keys and then added to the level.
     * Full brightness keeps them lit in the dark. A teleport_duration of 2 lets clients
     * interpolate the per-tick setPos moves instead of jumping.
     */
    private Display.BlockDisplay createCrystalDisplay(ServerLevel serverLevel, BlockState state) {
        Display.BlockDisplay display = EntityType.BLOCK_DISPLAY.create(serverLevel);
        if (display == null) {
            return null;
        }

        CompoundTag tag = new CompoundTag();
        tag.put("block_state", NbtUtils.writeBlockState(state));
        tag.put("brightness", this.createBrightnessTag(15, 15));
        tag.putFloat("view_range", 64.0F);
        tag.putFloat("shadow_radius", 0.0F);
        tag.putFloat("shadow_strength", 0.0F);
        tag.putFloat("width", 1.0F);
        tag.putFloat("height", 1.0F);
        tag.putInt("teleport_duration", 2);
        display.load(tag);
        display.setNoGravity(true);
        serverLevel.addFreshEntity(display);
        return display;
    }

    private void updateCrystalPillarPosition(CrystalPillarEffect effect) {
        // Shifting the column down by height + 1.65 puts the top of the bud 0.65 below the base
        // block. Example: for height 4 the offset is −5.65. At age 6 the rise progress is 0.5 and
        // the ease-out is 0.875, so the offset is −0.706. The column holds at 0 through age 30. At
        // age 37 the sink progress is 0.5 and the ease-in is 0.125, so the offset is again −0.706.
        double hiddenOffset = -(effect.height + 1.65D);
        double offset;

        if (effect.age <= CRYSTAL_PILLAR_RISE_TICKS) {
            double progress = this.clamp01(effect.age / (double) CRYSTAL_PILLAR_RISE_TICKS);
            offset = hiddenOffset * (1.0D - this.easeOutCubic(progress));
        } else if (effect.age <= CRYSTAL_PILLAR_RISE_TICKS + CRYSTAL_PILLAR_HOLD_TICKS) {
            offset = 0.0D;
        } else {
            int sinkAge = effect.age - CRYSTAL_PILLAR_RISE_TICKS - CRYSTAL_PILLAR_HOLD_TICKS;
            double progress = this.clamp01(sinkAge / (double) CRYSTAL_PILLAR_SINK_TICKS);
            offset = hiddenOffset * this.easeInCubic(progress);
        }

        // Block displays draw from their minimum corner, so the block coordinates are used
        // unshifted to fill the base column.
        double x = effect.base.getX();
        double z = effect.base.getZ();

        for (CrystalPillarPart part : effect.parts) {
            if (!part.display().isRemoved()) {
                part.display().setPos(x, effect.base.getY() + part.finalYOffset() + offset, z);
            }
        }
    }

    /**
     * Damage area is a cylinder of radius 1.15 + 0.08 × height around the base block's centre,
     * from just below the base to 1.35 above the top. For height 4 the radius is 1.47. Damage is
     * attack × multiplier, so a pillar requested at 5 or more deals 11.5 at the base value.
     * Victims are pushed away from the pillar's axis and get 90 ticks of Slowness I.
     */
    private void damageCrystalPillar(ServerLevel serverLevel, CrystalPillarEffect effect) {
        double x = effect.base.getX() + 0.5D;
        double y = effect.base.getY();
        double z = effect.base.getZ() + 0.5D;
        double radius = 1.15D + effect.height * 0.08D;
        AABB damageArea = new AABB(
                x - radius,
                y - 0.25D,
                z - radius,
                x + radius,
                y + effect.height + 1.35D,
                z + radius
        );

        for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea)) {
            if (!this.isValidVictim(victim)) {
                continue;
            }

            double dx = victim.getX() - x;
            double dz = victim.getZ() - z;
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }

            float damage = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * effect.damageMultiplier);
            if (this.dealBossHit(victim, damage)) {
                victim.knockback(effect.knockback, x - victim.getX(), z - victim.getZ());
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 90, 0, false, true));
            }
        }

        serverLevel.playSound(
                null,
                effect.base,
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE,
                1.0F,
                0.85F + this.random.nextFloat() * 0.18F
        );
        this.sendAmethystParticles(
                serverLevel,
                Blocks.AMETHYST_BLOCK.defaultBlockState(),
                x,
                y + effect.height * 0.5D,
                z,
                18,
                0.45D,
                effect.height * 0.22D,
                0.45D,
                0.05D
        );
        this.sendAmethystParticles(
                serverLevel,
                Blocks.AMETHYST_CLUSTER.defaultBlockState(),
                x,
                y + effect.height + 0.35D,
                z,
                8,
                0.22D,
                0.18D,
                0.22D,
                0.02D
        );
    }

    /**
     * Emptying parts makes a second discard of the same effect a no-op.
     */
    private void discardCrystalPillar(CrystalPillarEffect effect) {
        for (CrystalPillarPart part : effect.parts) {
            part.display().discard();
        }

        effect.parts.clear();
    }

    /**
     * Ease-out moves fast and then settles, and ease-in starts slow: at a progress of 0.5 they
     * give 0.875 and 0.125.
     */
    private double easeOutCubic(double progress) {
        double inverted = 1.0D - progress;
        return 1.0D - inverted * inverted * inverted;
    }

    private double easeInCubic(double progress) {
        return progress * progress * progress;
    }

    /**
     * Keeps eased progress in range when age passes a phase boundary.
     */
    private double clamp01(double value) {
        if (value < 0.0D) {
            return 0.0D;
        }
        if (value > 1.0D) {
            return 1.0D;
        }
        return value;
    }

    /**
     * Fires 5 shards, or 7 in phase 1, stopping at 12 active. They leave from 72% of the Fenrir's
     * height, scattered up to ±0.625 sideways, and aim at 55% of the target's height, scattered up
     * to ±0.425. The aim point is fixed at launch, so shards do not follow a moving target. Each
     * shard flies 18 to 21 ticks, with a damage multiplier of 0.85 to 1.05, knockback of 0.55 to
     * 0.75 and an arc peak of 0.95 to 1.5 blocks.
     */
    private void launchCrystalShards(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel) || target == null || !this.isValidCombatTarget(target)) {
            return;
        }

        int shardCount = this.getCombatPhase() == 1 ? 7 : 5;
        Vec3 origin = new Vec3(this.getX(), this.getY() + this.getBbHeight() * 0.72D, this.getZ());
        Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);

        for (int i = 0; i < shardCount && this.crystalShards.size() < MAX_ACTIVE_CRYSTAL_SHARDS; i++) {
            double startSpreadX = (this.random.nextDouble() - 0.5D) * 1.25D;
            double startSpreadY = this.random.nextDouble() * 0.35D;
            double startSpreadZ = (this.random.nextDouble() - 0.5D) * 1.25D;
            Vec3 start = origin.add(startSpreadX, startSpreadY, startSpreadZ);

            double targetSpreadX = (this.random.nextDouble() - 0.5D) * 0.85D;
            double targetSpreadY = (this.random.nextDouble() - 0.5D) * 0.55D;
            double targetSpreadZ = (this.random.nextDouble() - 0.5D) * 0.85D;
            Vec3 shardTarget = targetPoint.add(targetSpreadX, targetSpreadY, targetSpreadZ);

            Display.BlockDisplay display = this.createCrystalDisplay(serverLevel, Blocks.LARGE_AMETHYST_BUD.defaultBlockState());
            // A display that fails to spawn only skips that shard; the rest still launch.
            if (display == null) {
                continue;
            }

            display.setPos(start.x - 0.5D, start.y - 0.5D, start.z - 0.5D);
            CrystalShardEffect effect = new CrystalShardEffect(
                    display,
                    start,
                    shardTarget,
                    CRYSTAL_SHARD_FLIGHT_TICKS + this.random.nextInt(4),
                    0.85D + this.random.nextDouble() * 0.20D,
                    0.55D + this.random.nextDouble() * 0.20D,
                    0.95D + this.random.nextDouble() * 0.55D
            );
            this.crystalShards.add(effect);
        }

        serverLevel.playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                SoundEvents.AMETHYST_BLOCK_HIT,
                SoundSource.HOSTILE,
                0.95F,
                1.05F + this.random.nextFloat() * 0.18F
        );
        this.spawnCrystalPulse(4.2D, 28);
    }

    /**
     * Moves each shard and trails two particles on even ages. When its flight time is up, it
     * damages at the aim point, discards its display and leaves the list in the same tick.
     */
    private void tickCrystalShards() {
        if (!(this.level() instanceof ServerLevel serverLevel) || this.crystalShards.isEmpty()) {
            return;
        }

        Iterator<CrystalShardEffect> iterator = this.crystalShards.iterator();
        while (iterator.hasNext()) {
            CrystalShardEffect effect = iterator.next();
            effect.age++;
            this.updateCrystalShardPosition(effect);

            if (effect.age % 2 == 0) {
                this.sendAmethystParticles(
                        serverLevel,
                        Blocks.AMETHYST_BLOCK.defaultBlockState(),
                        effect.currentX,
                        effect.currentY,
                        effect.currentZ,
                        2,
                        0.05D,
                        0.05D,
                        0.05D,
                        0.0D
                );
            }

            if (!effect.damageApplied && effect.age >= effect.duration) {
                effect.damageApplied = true;
                this.damageCrystalShard(serverLevel, effect);
                this.discardCrystalShard(effect);
                iterator.remove();
            }
        }
    }

    private void updateCrystalShardPosition(CrystalShardEffect effect) {
        // Horizontal and vertical travel follow an ease-out curve, and a sine arc is added on top.
        // At half time the eased progress is 0.875 and the arc is at its full height. At the end
        // the sine is zero, so the shard sits exactly on its aim point.
        double progress = this.clamp01(effect.age / (double) effect.duration);
        double eased = this.easeOutCubic(progress);
        double x = effect.start.x + (effect.target.x - effect.start.x) * eased;
        double y = effect.start.y
                + (effect.target.y - effect.start.y) * eased
                + Math.sin(progress * Math.PI) * effect.arcHeight;
        double z = effect.start.z + (effect.target.z - effect.start.z) * eased;

        effect.currentX = x;
        effect.currentY = y;
        effect.currentZ = z;

        if (!effect.display.isRemoved()) {
            // The display is offset by half a block on each axis so that the bud is centred on the
            // computed point.
            effect.display.setPos(x - 0.5D, y - 0.5D, z - 0.5D);
        }
    }

    /**
     * Hits valid victims within 1.25 blocks horizontally of the impact point, from 0.9 below it to
     * 1.1 above. At a base of 10, damage is 8.5 to 10.5 depending on the shard's multiplier.
     * Victims also get 60 ticks of Slowness I.
     */
    private void damageCrystalShard(ServerLevel serverLevel, CrystalShardEffect effect) {
        double x = effect.target.x;
        double y = effect.target.y;
        double z = effect.target.z;
        double radius = 1.25D;
        AABB damageArea = new AABB(
                x - radius,
                y - 0.90D,
                z - radius,
                x + radius,
                y + 1.10D,
                z + radius
        );

        for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea)) {
            if (!this.isValidVictim(victim)) {
                continue;
            }

            double dx = victim.getX() - x;
            double dz = victim.getZ() - z;
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }

            float damage = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * effect.damageMultiplier);
            if (this.dealBossHit(victim, damage)) {
                victim.knockback(effect.knockback, x - victim.getX(), z - victim.getZ());
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, true));
            }
        }

        serverLevel.playSound(
                null,
                effect.target.x,
                effect.target.y,
                effect.target.z,
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE,
                1.0F,
                0.92F + this.random.nextFloat() * 0.16F
        );
        this.sendAmethystParticles(
                serverLevel,
                Blocks.AMETHYST_BLOCK.defaultBlockState(),
                x,
                y,
                z,
                14,
                0.35D,
                0.28D,
                0.35D,
                0.02D
        );
        this.sendAmethystParticles(
                serverLevel,
                Blocks.AMETHYST_CLUSTER.defaultBlockState(),
                x,
                y + 0.20D,
                z,
                10,
                0.22D,
                0.18D,
                0.22D,
                0.015D
        );
    }

    private void discardCrystalShard(CrystalShardEffect effect) {
        if (!effect.display.isRemoved()) {
            effect.display.discard();
        }
    }

    /**
     * Scans from 2 above to 4 below the requested point, top-down, for the first spot standing on
     * a block with a sturdy top face and with room for at least a 1-block pillar. Example: from y
     * 64 it checks 66 down to 60. The range is clamped to the build limits, and null is returned
     * if the clamp leaves nothing to scan.
     */
    private BlockPos findCrystalPillarBase(ServerLevel serverLevel, double x, double y, double z, int desiredHeight) {
        BlockPos origin = BlockPos.containing(x, y, z);
        int minY = Math.max(serverLevel.getMinBuildHeight() + 1, origin.getY() - 4);
        int maxY = Math.min(serverLevel.getMaxBuildHeight() - desiredHeight - 1, origin.getY() + 2);

        for (int scanY = maxY; scanY >= minY; scanY--) {
            BlockPos base = new BlockPos(origin.getX(), scanY, origin.getZ());
            BlockPos floor = base.below();
            if (serverLevel.getBlockState(floor).isFaceSturdy(serverLevel, floor, Direction.UP)
                    && this.getCrystalPillarHeight(serverLevel, base, desiredHeight) > 0) {
                return base;
            }
        }

        return null;
    }

    /**
     * Tries the tallest height first and needs height + 1 collision-free blocks, because the bud
     * sits one block above the column. Example: with a maximum of 4 and a solid block at base + 3,
     * heights 4 and 3 fail. Height 2 checks offsets 0 to 2, passes and is returned.
     */
    private int getCrystalPillarHeight(ServerLevel serverLevel, BlockPos base, int maxHeight) {
        for (int height = maxHeight; height >= 1; height--) {
            boolean clear = true;
            for (int offset = 0; offset <= height; offset++) {
                BlockPos pos = base.above(offset);
                if (!serverLevel.getBlockState(pos).getCollisionShape(serverLevel, pos).isEmpty()) {
                    clear = false;
                    break;
                }
            }

            if (clear) {
                return height;
            }
        }

        return 0;
    }

    /**
     * Bursts block particles around the Fenrir's body, with horizontal spread proportional to
     * radius. Example: a radius of 4.5 with 30 particles gives a spread of 0.81 plus 15 cluster
     * particles; the cluster count never drops below 8.
     */
    private void spawnCrystalPulse(double radius, int particles) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.sendAmethystParticles(
                serverLevel,
                Blocks.AMETHYST_BLOCK.defaultBlockState(),
                this.getX(),
                this.getY() + 0.95D,
                this.getZ(),
                particles,
                radius * 0.18D,
                0.45D,
                radius * 0.18D,
                0.02D
        );
        this.sendAmethystParticles(
                serverLevel,
                Blocks.AMETHYST_CLUSTER.defaultBlockState(),
                this.getX(),
                this.getY() + 0.85D,
                this.getZ(),
                Math.max(8, particles / 2),
                radius * 0.12D,
                0.25D,
                radius * 0.12D,
                0.01D
        );
    }

    private void sendAmethystParticles(ServerLevel serverLevel, BlockState state, double x, double y, double z, int count, double spreadX, double spreadY, double spreadZ, double speed) {
        // Block-crack particles broadcast to nearby clients, using the count, per-axis spread and
        // speed as sendParticles defines them.
        serverLevel.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                x,
                y,
                z,
                count,
                spreadX,
                spreadY,
                spreadZ,
                speed
        );
    }

    private CompoundTag createBrightnessTag(int blockLight, int skyLight) {
        CompoundTag brightness = new CompoundTag();
        // Light levels are clamped to 0 to 15.
        brightness.putInt("block", Math.max(0, Math.min(15, blockLight)));
        brightness.putInt("sky", Math.max(0, Math.min(15, skyLight)));
        return brightness;
    }

    /**
     * The comparison is strict, so a spot exactly on the radius is allowed.
     */
    private boolean isWithinFenrirSafetyRadius(double x, double z, double radius) {
        double dx = x - this.getX();
        double dz = z - this.getZ();
        return dx * dx + dz * dz < radius * radius;
    }

    private void playFenrirSound(SoundEvent sound, float volume, float pitch) {
        // A silent Fenrir plays none of its custom sounds. The null player means every nearby
        // player hears the sound, with none excluded.
        if (!(this.level() instanceof ServerLevel serverLevel) || this.isSilent()) {
            return;
        }

        serverLevel.playSound(
                null,
                this.getX(),
                this.getY() + this.getBbHeight() * 0.55D,
                this.getZ(),
                sound,
                SoundSource.HOSTILE,
                volume,
                pitch
        );
    }

    /**
     * Non-survival players take no damage. Resetting invulnerableTime lets pillars, shards and
     * melee hits in close succession all land instead of being absorbed by the damage cooldown.
     */
    private boolean dealBossHit(LivingEntity target, float damage) {
        if (target instanceof Player player && !this.isSurvivalPlayer(player)) {
            return false;
        }

        target.invulnerableTime = 0;
        return target.hurt(this.level().damageSources().mobAttack(this), damage);
    }

    /**
     * Same rule as isValidCombatTarget, but it also excludes the Fenrir itself from its own area
     * damage.
     */
    private boolean isValidVictim(LivingEntity victim) {
        return victim != this && victim.isAlive() && (!(victim instanceof Player player) || this.isSurvivalPlayer(player));
    }

    private boolean isValidCombatTarget(LivingEntity target) {
        return target != null && target.isAlive() && (!(target instanceof Player player) || this.isSurvivalPlayer(player));
    }

    /**
     * On the server only exact survival mode counts, so adventure-mode players are neither
     * targeted nor damaged. The fallback for non-server players excludes only creative and
     * spectator.
     */
    private boolean isSurvivalPlayer(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer.gameMode.getGameModeForPlayer() == GameType.SURVIVAL;
        }

        return !player.isCreative() && !player.isSpectator();
    }

    /**
     * Phase 1 starts at half health or below, which is 230 of the base 460. The zero check avoids
     * dividing by zero.
     */
    private int getCombatPhase() {
        float healthPct = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
        return healthPct <= 0.5F ? 1 : 0;
    }

    /**
     * Melee reach is half the Fenrir's width plus the target's full width plus 1.2. For a player
     * 0.6 blocks wide, that is half the Fenrir's width plus 1.8.
     */
    private double attackReachSq(LivingEntity target) {
        double reach = this.getBbWidth() * 0.5D + target.getBbWidth() + 1.2D;
        return reach * reach;
    }

    /**
     * Uses the larger of the given radius and a body-based reach, so large targets can still be
     * hit from their edge.
     */
    private double focusedHitReachSq(LivingEntity target, double radius) {
        double bodyAwareRadius = this.getBbWidth() * 0.5D + target.getBbWidth() + 0.65D;
        double reach = Math.max(radius, bodyAwareRadius);
        return reach * reach;
    }

    private double horizDistSq(LivingEntity target) {
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Vanilla ambient, hurt and death sounds are turned off; hurt and death are played explicitly
     * by hurt() and die().
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Single controller with a 2-tick transition between clips.
        controllers.add(new AnimationController<>(this, "fenrir_controller", 2, this::animPredicate));
    }

    /**
     * Runs wherever animation is evaluated and reads only the synced action code and motion. Death
     * overrides everything. With no action, horizontal speed above 0.025 picks walk over idle.
     */
    private <T extends GeoAnimatable> PlayState animPredicate(AnimationState<T> state) {
        if (this.isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }

        return switch (this.getFenrirAction()) {
            case ACTION_BITE -> state.setAndContinue(ANIM_BITE);
            case ACTION_SLAM -> state.setAndContinue(ANIM_SLAM);
            case ACTION_BURST -> state.setAndContinue(ANIM_BURST);
            case ACTION_ROAR -> state.setAndContinue(ANIM_BURST);
            default -> this.getDeltaMovement().horizontalDistance() > 0.025D
                    ? state.setAndContinue(ANIM_WALK)
                    : state.setAndContinue(ANIM_IDLE);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    /**
     * Bridges the goal system to the Fenrir's own state machine. It runs while the target is valid
     * and resets engagement on start. On stop it halts movement and cancels any action in
     * progress. Its tick picks a new action only when none is running.
     */
    private static final class FenrirCombatGoal extends Goal {
        private final FenrirEntity fenrir;

        private FenrirCombatGoal(FenrirEntity fenrir) {
            this.fenrir = fenrir;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.fenrir.getTarget();
            return this.fenrir.isValidCombatTarget(target);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.fenrir.getTarget();
            return this.fenrir.isValidCombatTarget(target);
        }

        @Override
        public void start() {
            this.fenrir.resetCombatEngagement();
        }

        @Override
        public void stop() {
            this.fenrir.setSprinting(false);
            this.fenrir.getNavigation().stop();
            this.fenrir.cancelAction();
            this.fenrir.resetCombatEngagement();
        }

        @Override
        public void tick() {
            LivingEntity target = this.fenrir.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }

            this.fenrir.getLookControl().setLookAt(target, 18.0F, 18.0F);

            // While an action runs, tickAction owns movement, so the goal makes no new choice.
            if (this.fenrir.actionTimer > 0) {
                return;
            }

            this.fenrir.chooseCombatAction(target);
        }
    }

    /**
     * finalYOffset is the part's height in blocks above the base once the pillar has fully risen.
     */
    private record CrystalPillarPart(Display.BlockDisplay display, double finalYOffset) {
    }

    /**
     * State for one pillar. base is the block the column starts in, and height is the number of
     * amethyst blocks below the bud. age counts ticks since spawn, and damageApplied ensures the
     * single damage pass.
     */
    private static final class CrystalPillarEffect {
        private final BlockPos base;
        private final int height;
        private final double damageMultiplier;
        private final double knockback;
        private final List<CrystalPillarPart> parts = new ArrayList<>();
        private int age;
        private boolean damageApplied;

        private CrystalPillarEffect(BlockPos base, int height, double damageMultiplier, double knockback) {
            this.base = base;
            this.height = height;
            this.damageMultiplier = damageMultiplier;
            this.knockback = knockback;
        }
    }

    /**
     * State for one shard in flight. target is the fixed impact point and duration the flight
     * length in ticks. currentX, currentY and currentZ hold the last computed centre, used for
     * trail particles.
     */
    private static final class CrystalShardEffect {
        private final Display.BlockDisplay display;
        private final Vec3 start;
        private final Vec3 target;
        private final int duration;
        private final double damageMultiplier;
        private final double knockback;
        private final double arcHeight;
        private int age;
        private boolean damageApplied;
        private double currentX;
        private double currentY;
        private double currentZ;

        private CrystalShardEffect(Display.BlockDisplay display, Vec3 start, Vec3 target, int duration, double damageMultiplier, double knockback, double arcHeight) {
            this.display = display;
            this.start = start;
            this.target = target;
            this.duration = duration;
            this.damageMultiplier = damageMultiplier;
            this.knockback = knockback;
            this.arcHeight = arcHeight;
            this.currentX = start.x;
            this.currentY = start.y;
            this.currentZ = start.z;
        }
    }
}
