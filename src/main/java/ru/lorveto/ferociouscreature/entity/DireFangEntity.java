/*
 * Runs a boss mob as a server-side state machine whose current action is mirrored to clients for
 * animation. DireFangCombatGoal calls chooseCombatAction whenever no action is running. That
 * method reads the target through analyzeTarget and either chases or calls startAction, which
 * stores the action id in synced data and arms actionTimer. Each server tick, tick counts down
 * cooldowns and then advances the running action in tickAction, which lands hits inside fixed tick
 * windows until finishAction returns to idle and adds a recovery delay. On the client,
 * animPredicate picks the animation from the synced id alone.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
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

/**
 * Boss mob combining vanilla pathfinding AI with GeckoLib animation. All combat logic and cooldown
 * state live on the server side; the only state clients receive from this class is the DATA_ACTION
 * id.
 */
public class DireFangEntity extends PathfinderMob implements GeoEntity {

    /**
     * Action ids stored in DATA_ACTION. Their order matters: tickAction treats every id from
     * ACTION_BITE through ACTION_GRAB as an offensive action that is cancelled when the target is
     * lost, so a new attack id must fall inside that range or the guard must change.
     */
    private static final int ACTION_IDLE = 0;
    private static final int ACTION_ROAR = 1;
    private static final int ACTION_BITE = 2;
    private static final int ACTION_LUNGE = 3;
    private static final int ACTION_POUND = 4;
    private static final int ACTION_SMASH = 5;
    private static final int ACTION_COMBO = 6;
    private static final int ACTION_GRAB = 7;
    private static final int ACTION_FLINCH = 8;
    private static final int ACTION_STUN = 9;
    private static final int ACTION_REST = 10;

    /**
     * Per-attack cooldowns, in ticks, set by the start* helpers when the attack begins and counted
     * down by tickCooldowns. Because they start with the action, a cooldown runs while its own
     * animation plays: the 26-tick bite cooldown has expired before the 49-tick bite ends.
     */
    private static final int BITE_COOLDOWN_TICKS = 26;
    private static final int LUNGE_COOLDOWN_TICKS = 72;
    private static final int POUND_COOLDOWN_TICKS = 82;
    private static final int SMASH_COOLDOWN_TICKS = 98;
    private static final int COMBO_COOLDOWN_TICKS = 68;
    private static final int GRAB_COOLDOWN_TICKS = 90;
    private static final int ROAR_COOLDOWN_TICKS = 180;
    /**
     * Recovery that finishAction adds after a roar or an attack. While it is positive,
     * chooseCombatAction only repositions and starts nothing new.
     */
    private static final int GLOBAL_RECOVERY_TICKS = 18;

    /**
     * Each hit window is an inclusive range of elapsed ticks, where elapsed = duration -
     * actionTimer. elapsed is 0 on the first tickAction call and duration - 1 on the last. For the
     * 46-tick roar, the pulse fires on the first tick from 23 to 26.
     */
    private static final int ROAR_DURATION_TICKS = 46;
    private static final int ROAR_HIT_START_TICK = 23;
    private static final int ROAR_HIT_END_TICK = 26;

    private static final int BITE_DURATION_TICKS = 49;
    private static final int BITE_HIT_START_TICK = 12;
    private static final int BITE_HIT_END_TICK = 22;

    private static final int LUNGE_DURATION_TICKS = 27;
    private static final int LUNGE_HIT_START_TICK = 5;
    private static final int LUNGE_HIT_END_TICK = 18;

    private static final int POUND_DURATION_TICKS = 29;
    private static final int POUND_HIT_START_TICK = 4;
    private static final int POUND_HIT_END_TICK = 20;

    private static final int SMASH_DURATION_TICKS = 64;
    private static final int SMASH_HIT_START_TICK = 21;
    private static final int SMASH_HIT_END_TICK = 29;

    /**
     * Combo strikes are consumed one after another through actionStep. Hit 4's window ends on the
     * tick where hit 5's window begins (59). If hit 4 connects on tick 59, actionStep becomes 4
     * within the same call, so hit 5 also fires on that tick.
     */
    private static final int COMBO_DURATION_TICKS = 127;
    private static final int COMBO_HIT_1_START_TICK = 18;
    private static final int COMBO_HIT_1_END_TICK = 25;
    private static final int COMBO_HIT_2_START_TICK = 31;
    private static final int COMBO_HIT_2_END_TICK = 38;
    private static final int COMBO_HIT_3_START_TICK = 45;
    private static final int COMBO_HIT_3_END_TICK = 52;
    private static final int COMBO_HIT_4_START_TICK = 53;
    private static final int COMBO_HIT_4_END_TICK = 59;
    private static final int COMBO_HIT_5_START_TICK = 59;
    private static final int COMBO_HIT_5_END_TICK = 65;

    /**
     * The grab has two windows. The contact hit (8–15) lifts the target, and the slam (64–71)
     * deals the area damage.
     */
    private static final int GRAB_DURATION_TICKS = 87;
    private static final int GRAB_CONTACT_START_TICK = 8;
    private static final int GRAB_CONTACT_END_TICK = 15;
    private static final int GRAB_SLAM_START_TICK = 64;
    private static final int GRAB_SLAM_END_TICK = 71;

    /**
     * Current action id, synced so that the client-side animPredicate plays the same action the
     * server is running.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(DireFangEntity.class, EntityDataSerializers.INT);

    /**
     * Attack animations play once and then fall back to looping idle, so the pose stays stable if
     * the synced id lags behind. The death animation plays once and holds its last frame.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlay("bite").thenLoop("idle");
    private static final RawAnimation ANIM_LUNGE = RawAnimation.begin().thenPlay("lunge_strike").thenLoop("idle");
    private static final RawAnimation ANIM_ROAR = RawAnimation.begin().thenPlay("roar").thenLoop("idle");
    private static final RawAnimation ANIM_POUND = RawAnimation.begin().thenPlay("pound_ground").thenLoop("idle");
    private static final RawAnimation ANIM_SMASH = RawAnimation.begin().thenPlay("heavy_lr_ground_smash").thenLoop("idle");
    private static final RawAnimation ANIM_COMBO = RawAnimation.begin().thenPlay("l_r_l_r_l").thenLoop("idle");
    private static final RawAnimation ANIM_GRAB = RawAnimation.begin().thenPlay("grab_leapup_throw_smashdown").thenLoop("idle");
    private static final RawAnimation ANIM_FLINCH = RawAnimation.begin().thenPlay("parried_flinch").thenLoop("idle");
    private static final RawAnimation ANIM_STUN = RawAnimation.begin().thenPlay("parried_stun").thenLoop("idle");
    private static final RawAnimation ANIM_REST = RawAnimation.begin().thenLoop("rest_idle");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Boss health bar. Tracking players are added and removed through startSeenByPlayer and
     * stopSeenByPlayer, and tick refreshes its progress every server tick.
     */
    private final ServerBossEvent bossBar;

    /**
     * actionTimer holds the ticks left in the current action; a value above 0 is what isBusy
     * means. actionDuration keeps the starting length so elapsed can be derived.
     */
    private int actionTimer;
    private int actionDuration;
    /**
     * actionStep counts landed or skipped strikes in the combo (0–5). The grab uses it as 0 before
     * the contact hit and 1 after.
     */
    private int actionStep;
    /**
     * One-shot guard for single-hit actions and the grab slam. It is set once the hit lands or its
     * window has passed, so that later ticks in the same action do nothing.
     */
    private boolean actionHitApplied;

    private int globalCooldown;
    private int biteCooldown;
    private int lungeCooldown;
    private int poundCooldown;
    private int smashCooldown;
    private int comboCooldown;
    private int grabCooldown;
    private int roarCooldown;

    /**
     * recentDamageTicks is a window of at least 85 ticks that each successful hurt refreshes.
     * retaliationStreak counts hurts inside that window, capped at 6, and drops to 0 when the
     * window runs out.
     */
    private int recentDamageTicks;
    private int retaliationStreak;
    /**
     * announcedPhase is the highest health phase already announced with a roar.
     * resetCombatEngagement does not clear it, so each phase roar happens at most once. didRoar
     * records whether the opening roar of the current engagement has happened.
     */
    private int announcedPhase;
    private boolean didRoar;

    /**
     * Throttling state. The player count is recomputed at most every 10 ticks, and the path is
     * recomputed at most every 10 ticks.
     */
    private int cachedNearbyPlayers;
    private int playerCheckCooldown;
    private int pathRecalcTimer;
    /**
     * Single reused result object. Each analyzeTarget call overwrites it, so a returned CombatRead
     * is valid only until the next call.
     */
    private final CombatRead cachedCombatRead = new CombatRead();

    public DireFangEntity(EntityType<? extends DireFangEntity> type, Level level) {
        super(type, level);
        // The boss bar starts with no players; it only fills through the tracking callbacks below.
        this.bossBar = new ServerBossEvent(
                Component.translatable("entity.ferocious_creature.direfang"),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS
        );
        this.xpReward = 150;
    }

    /**
     * Attribute values the mob is registered with. The 8 attack damage is the base for every
     * focused hit, and the 0.92 knockback resistance keeps players' hits from shoving the boss out
     * of its attack positioning.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 250.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 42.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.92D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    /**
     * The custom combat goal at priority 1 outranks wandering and idle looking. Its MOVE/LOOK/JUMP
     * flags block those lower goals while a target exists.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new DireFangCombatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Targeting order is retaliation against whoever hurt the boss first, then the nearest
        // visible player. The predicate leaves out creative and spectator players.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                p -> !(p instanceof Player pl && (pl.isCreative() || pl.isSpectator()))));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New entities start idle, so clients show the idle/walk animations until the server
        // starts an action.
        builder.define(DATA_ACTION, ACTION_IDLE);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Ties bar visibility to entity tracking, so only players whose clients are tracking the
        // boss see its health bar.
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the bar before removal so that no player is left with a bar for an entity that no
        // longer exists.
        this.bossBar.removeAllPlayers();
        super.remove(reason);
    }

    /**
     * All combat runs only on the server. Cooldowns tick before the action so that a cooldown
     * reaching 0 this tick is already visible to the action logic.
     */
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());
            tickCooldowns();
            tickAction();

            LivingEntity target = this.getTarget();
            if (target != null && target.isAlive() && !this.isDeadOrDying()) {
                // Forces yaw and body yaw toward a living target every tick, including during
                // actions. The boss therefore keeps turning to track the target even when its
                // movement is frozen.
                faceTarget(target);
            }
        }
    }

    /**
     * After a successful hit, the boss retargets to any living attacker that is not a creative or
     * spectator player, and records the hit for the retaliation logic.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living && living.isAlive()
                    && !(living instanceof Player p && (p.isCreative() || p.isSpectator()))) {
                this.setTarget(living);
            }

            // Keeps the longer of the remaining window and 85 ticks, so a fresh hit never shortens
            // an open window.
            this.recentDamageTicks = Math.max(this.recentDamageTicks, 85);
            this.retaliationStreak = Math.min(this.retaliationStreak + 1, 6);

            // Flinch rule: the raw incoming amount must be at least 10, the boss must be idle,
            // health must be below 67% (phase 1 or 2), and a 35% roll must pass. Because it
            // requires actionTimer <= 0, a flinch never interrupts a running attack. Its 6-tick
            // recovery is the only delay applied, since finishAction adds no recovery after a
            // flinch.
            if (amount >= 10.0F && this.actionTimer <= 0 && getCombatPhase() > 0 && this.random.nextFloat() < 0.35F) {
                startAction(ACTION_FLINCH, 14);
                this.globalCooldown = Math.max(this.globalCooldown, 6);
            }
        }
        return hurt;
    }

    /**
     * Reads the synced id. This works on both sides and is what animPredicate uses on the client.
     */
    public int getDireFangAction() {
        return this.entityData.get(DATA_ACTION);
    }

    public void setDireFangAction(int action) {
        this.entityData.set(DATA_ACTION, action);
    }

    /**
     * Every counter floors at 0. The damage window is the only one with a side effect when it
     * reaches 0: it also wipes the retaliation streak.
     */
    private void tickCooldowns() {
        if (this.globalCooldown > 0) this.globalCooldown--;
        if (this.biteCooldown > 0) this.biteCooldown--;
        if (this.lungeCooldown > 0) this.lungeCooldown--;
        if (this.poundCooldown > 0) this.poundCooldown--;
        if (this.smashCooldown > 0) this.smashCooldown--;
        if (this.comboCooldown > 0) this.comboCooldown--;
        if (this.grabCooldown > 0) this.grabCooldown--;
        if (this.roarCooldown > 0) this.roarCooldown--;
        if (this.recentDamageTicks > 0) {
            this.recentDamageTicks--;
            if (this.recentDamageTicks == 0) {
                this.retaliationStreak = 0;
            }
        }
        if (this.playerCheckCooldown > 0) this.playerCheckCooldown--;
        if (this.pathRecalcTimer > 0) this.pathRecalcTimer--;
    }

    /**
     * Advances the running action by one tick. Hits are attempted while elapsed is inside a
     * window, and the action ends through finishAction when the timer reaches 0.
     */
    private void tickAction() {
        if (this.actionTimer <= 0) return;

        LivingEntity target = this.getTarget();
        int action = getDireFangAction();
        int elapsed = this.actionDuration - this.actionTimer;

        // Offensive actions are dropped as soon as the target is gone, so target is non-null
        // inside those cases below. Roar, flinch, stun and rest keep running without a target.
        // Every action is dropped once the boss dies.
        if (this.isDeadOrDying() || action >= ACTION_BITE && action <= ACTION_GRAB && (target == null || !target.isAlive())) {
            cancelAction();
            return;
        }

        if (target != null && target.isAlive()) {
            // Gentle 18-degree look turn for every action. The attack cases below override it with
            // a faster 35-degree turn.
            this.getLookControl().setLookAt(target, 18.0F, 18.0F);
        }

        switch (action) {
            // The roar freezes navigation and applies one knockback pulse, with no damage, in its
            // window. After the window the flag is latched, so no pulse can happen late.
            case ACTION_ROAR -> {
                this.getNavigation().stop();
                this.setSprinting(false);
                if (!this.actionHitApplied && elapsed >= ROAR_HIT_START_TICK && elapsed <= ROAR_HIT_END_TICK) {
                    this.actionHitApplied = true;
                    roarPulse(8.0D, 0.85D);
                } else if (elapsed > ROAR_HIT_END_TICK) {
                    this.actionHitApplied = true;
                }
            }
            // Bite movement: a small hop toward the target on tick 2. Until the hit window it
            // steps in at 0.18, stopping 1.8 blocks short, then holds still horizontally. The bite
            // retries the hit every tick from 12 to 22 until it connects.
            case ACTION_BITE -> {
                if (target != null) {
                    this.getNavigation().stop();
                    this.getLookControl().setLookAt(target, 35.0F, 35.0F);
                }
                this.setSprinting(false);
                if (elapsed == 2) {
                    leapToward(target, 0.38D, 0.07D);
                } else if (!this.actionHitApplied && elapsed < BITE_HIT_START_TICK) {
                    controlledAttackStep(target, 0.18D, 1.8D);
                } else {
                    stopHorizontalMovement();
                }
                if (!this.actionHitApplied && elapsed >= BITE_HIT_START_TICK && elapsed <= BITE_HIT_END_TICK) {
                    if (target != null && target.isAlive() && hitFocusedTarget(target, 8.0D, 0.0F, 0.75D)) {
                        this.actionHitApplied = true;
                    }
                } else if (elapsed > BITE_HIT_END_TICK) {
                    this.actionHitApplied = true;
                }
            }
            // Lunge movement: a strong leap on tick 3, then a fast 0.28 pursuit from tick 6 until
            // the hit lands or tick 18 passes, stopping 3.6 blocks short. It deals base damage
            // plus 4 with heavy knockback.
            case ACTION_LUNGE -> {
                if (target != null) {
                    this.getNavigation().stop();
                    this.setSprinting(false);
                    this.getLookControl().setLookAt(target, 35.0F, 35.0F);
                    if (elapsed == 3) {
                        leapToward(target, 0.55D, 0.12D);
                    } else if (!this.actionHitApplied && elapsed >= 6 && elapsed <= LUNGE_HIT_END_TICK) {
                        controlledAttackStep(target, 0.28D, 3.6D);
                    } else if (elapsed > LUNGE_HIT_END_TICK) {
                        stopHorizontalMovement();
                    }
                    if (!this.actionHitApplied && elapsed >= LUNGE_HIT_START_TICK && elapsed <= LUNGE_HIT_END_TICK) {
                        if (hitFocusedTarget(target, 6.5D, 4.0F, 1.55D)) {
                            this.actionHitApplied = true;
                        }
                    } else if (elapsed > LUNGE_HIT_END_TICK) {
                        this.actionHitApplied = true;
                    }
                }
            }
            // Pound: the area strike and ground effect only happen once the focused hit on the
            // target connects, and the target is excluded from the area strike so it isn't hit
            // twice. If the target is never in reach from tick 4 to 20, the pound deals no damage
            // at all.
            case ACTION_POUND -> {
                this.getNavigation().stop();
                this.setSprinting(false);
                stopHorizontalMovement();
                if (!this.actionHitApplied && elapsed >= POUND_HIT_START_TICK && elapsed <= POUND_HIT_END_TICK) {
                    boolean focusedHit = false;
                    if (target != null && target.isAlive()) {
                        focusedHit = hitFocusedTarget(target, 8.8D, 0.0F, 1.25D);
                    }
                    if (focusedHit) {
                        areaStrike(8.2D, 11.0F, 1.25D, target);
                        spawnGroundCrackEffect(6.8D);
                        this.actionHitApplied = true;
                    }
                } else if (elapsed > POUND_HIT_END_TICK) {
                    this.actionHitApplied = true;
                }
            }
            // Smash: the flag latches before any hit is attempted, so the area strike always fires
            // exactly once on tick 21. The target is excluded only if the focused hit landed.
            // Otherwise the area strike itself can still hit the target.
            case ACTION_SMASH -> {
                this.getNavigation().stop();
                this.setSprinting(false);
                stopHorizontalMovement();
                if (!this.actionHitApplied && elapsed >= SMASH_HIT_START_TICK && elapsed <= SMASH_HIT_END_TICK) {
                    this.actionHitApplied = true;
                    boolean focusedHit = false;
                    if (target != null && target.isAlive()) {
                        focusedHit = hitFocusedTarget(target, 10.0D, 0.0F, 1.85D);
                    }
                    areaStrike(9.2D, 12.0F, 1.85D, focusedHit ? target : null);
                    spawnGroundCrackEffect(8.4D);
                } else if (elapsed > SMASH_HIT_END_TICK) {
                    this.actionHitApplied = true;
                }
            }
            // Combo creeps forward at 0.05 throughout, stopping 3.5 blocks short. Each strike
            // retries until it lands or its window passes, and then actionStep moves to the next
            // strike.
            case ACTION_COMBO -> {
                this.getNavigation().stop();
                this.setSprinting(false);
                if (target != null) {
                    this.getLookControl().setLookAt(target, 35.0F, 35.0F);
                    controlledAttackStep(target, 0.05D, 3.5D);
                } else {
                    stopHorizontalMovement();
                }

                // The if blocks are sequential rather than else-if, so one tick can close one
                // strike and open the next. For example, a miss through tick 25 advances to step 1
                // on tick 26.
                if (this.actionStep == 0) {
                    if (elapsed >= COMBO_HIT_1_START_TICK && elapsed <= COMBO_HIT_1_END_TICK) {
                        if (hitFocusedTarget(target, 7.2D, 0.0F, 0.55D)) this.actionStep++;
                    } else if (elapsed > COMBO_HIT_1_END_TICK) {
                        this.actionStep++;
                    }
                }
                if (this.actionStep == 1) {
                    if (elapsed >= COMBO_HIT_2_START_TICK && elapsed <= COMBO_HIT_2_END_TICK) {
                        if (hitFocusedTarget(target, 7.2D, 1.0F, 0.65D)) this.actionStep++;
                    } else if (elapsed > COMBO_HIT_2_END_TICK) {
                        this.actionStep++;
                    }
                }
                if (this.actionStep == 2) {
                    if (elapsed >= COMBO_HIT_3_START_TICK && elapsed <= COMBO_HIT_3_END_TICK) {
                        if (hitFocusedTarget(target, 7.5D, 2.0F, 0.75D)) this.actionStep++;
                    } else if (elapsed > COMBO_HIT_3_END_TICK) {
                        this.actionStep++;
                    }
                }
                if (this.actionStep == 3) {
                    if (elapsed >= COMBO_HIT_4_START_TICK && elapsed <= COMBO_HIT_4_END_TICK) {
                        if (hitFocusedTarget(target, 7.5D, 2.0F, 0.80D)) this.actionStep++;
                    } else if (elapsed > COMBO_HIT_4_END_TICK) {
                        this.actionStep++;
                    }
                }
                // The final strike has no retry: the step advances on the first tick in its window
                // whether or not anything connected.
                if (this.actionStep == 4) {
                    if (elapsed >= COMBO_HIT_5_START_TICK && elapsed <= COMBO_HIT_5_END_TICK) {
                        boolean focusedHit = false;
                        if (target != null && target.isAlive()) {
                            focusedHit = hitFocusedTarget(target, 8.0D, 0.0F, 1.05D);
                        }
                        areaStrike(7.4D, 8.0F, 1.05D, focusedHit ? target : null);
                        this.actionStep++;
                    } else if (elapsed > COMBO_HIT_5_END_TICK) {
                        this.actionStep++;
                    }
                }
            }
            // Grab sequence: creep in until contact resolves, hop toward the target on tick 6, try
            // the contact hit from tick 8 to 15, and then hold position for the slam from 64 to
            // 71.
            case ACTION_GRAB -> {
                if (target != null) {
                    this.getNavigation().stop();
                    this.setSprinting(false);
                    this.getLookControl().setLookAt(target, 35.0F, 35.0F);
                    if (this.actionStep == 0 && elapsed <= GRAB_CONTACT_END_TICK) {
                        controlledAttackStep(target, 0.15D, 3.2D);
                    } else {
                        stopHorizontalMovement();
                    }
                    if (elapsed == 6) {
                        leapToward(target, 0.18D, 0.06D);
                    }

                    if (this.actionStep == 0) {
                        if (elapsed >= GRAB_CONTACT_START_TICK && elapsed <= GRAB_CONTACT_END_TICK) {
                            if (hitFocusedTarget(target, 7.0D, 2.5F, 1.0D)) {
                                this.actionStep = 1;
                                Vec3 lift = target.getDeltaMovement();
                                // On contact, the target's vertical velocity is raised to at least
                                // 0.28, or to its current value plus 0.22 if that is higher, to
                                // throw it upward before the slam.
                                target.setDeltaMovement(lift.x, Math.max(0.28D, lift.y + 0.22D), lift.z);
                            }
                        } else if (elapsed > GRAB_CONTACT_END_TICK) {
                            this.actionStep = 1;
                        }
                    }
                    if (!this.actionHitApplied) {
                        if (elapsed >= GRAB_SLAM_START_TICK && elapsed <= GRAB_SLAM_END_TICK) {
                            this.actionHitApplied = true;
                            boolean focusedHit = false;
                            if (target != null && target.isAlive()) {
                                focusedHit = hitFocusedTarget(target, 8.2D, 0.0F, 1.65D);
                            }
                            areaStrike(7.8D, 8.0F, 1.65D, focusedHit ? target : null);
                            spawnGroundCrackEffect(7.2D);
                        } else if (elapsed > GRAB_SLAM_END_TICK) {
                            this.actionHitApplied = true;
                        }
                    }
                }
            }
            // Flinch, stun and rest only hold the boss in place until the timer runs out. Rest and
            // stun are handled here, but chooseCombatAction never starts them.
            case ACTION_FLINCH, ACTION_STUN, ACTION_REST -> {
                this.getNavigation().stop();
                this.setSprinting(false);
                stopHorizontalMovement();
            }
            default -> {
            }
        }

        // The decrement comes after the switch, so the last executed tick has elapsed = duration -
        // 1.
        this.actionTimer--;
        if (this.actionTimer <= 0) {
            finishAction();
        }
    }

    /**
     * Returns to idle and clears the per-action state. Roars and attacks add the 18-tick recovery.
     * Flinch, stun and rest do not, so recovery after them depends only on what was already in
     * globalCooldown.
     */
    private void finishAction() {
        int previous = getDireFangAction();
        setDireFangAction(ACTION_IDLE);
        this.actionDuration = 0;
        this.actionStep = 0;
        this.actionHitApplied = false;
        this.setSprinting(false);
        if (previous != ACTION_REST && previous != ACTION_FLINCH && previous != ACTION_STUN) {
            this.globalCooldown = Math.max(this.globalCooldown, GLOBAL_RECOVERY_TICKS);
        }
    }

    private boolean isBusy() {
        return this.actionTimer > 0;
    }

    /**
     * Aborts the running action immediately. Unlike finishAction, it adds no recovery, and it does
     * nothing when the boss is idle.
     */
    void cancelAction() {
        if (this.actionTimer <= 0) return;
        setDireFangAction(ACTION_IDLE);
        this.actionTimer = 0;
        this.actionDuration = 0;
        this.actionStep = 0;
        this.actionHitApplied = false;
        this.setSprinting(false);
    }

    /**
     * Called when the combat goal stops. Clearing didRoar means the next engagement opens with a
     * roar once roarCooldown allows. Clearing the caches forces a fresh player count and path on
     * the next tick.
     */
    void resetCombatEngagement() {
        this.didRoar = false;
        this.recentDamageTicks = 0;
        this.retaliationStreak = 0;
        this.playerCheckCooldown = 0;
        this.cachedNearbyPlayers = 0;
        this.pathRecalcTimer = 0;
    }

    /**
     * Arms the action timer, resets the step and hit flag, and stops pathing. Callers set the
     * per-attack cooldown before calling.
     */
    private void startAction(int action, int duration) {
        setDireFangAction(action);
        this.actionTimer = duration;
        this.actionDuration = duration;
        this.actionStep = 0;
        this.actionHitApplied = false;
        this.getNavigation().stop();

        // Roar side effects are tied to the start, so both phase roars and the opening roar count
        // as the engagement's roar. The sound pitch is randomized between 0.85 and 1.01.
        if (action == ACTION_ROAR) {
            this.didRoar = true;
            this.roarCooldown = ROAR_COOLDOWN_TICKS;
            this.playSound(ModSounds.DIREFANG_ROAR.get(), 2.2F, 0.85F + this.random.nextFloat() * 0.16F);
        }
    }

    /**
     * Decision order: reposition only during recovery, a phase roar, the opening roar, melee
     * choices within reach, lunge or grab within 8 blocks, and otherwise a chase.
     */
    private void chooseCombatAction(LivingEntity target) {
        if (this.globalCooldown > 0) {
            CombatRead r = analyzeTarget(target);
            if (r.distanceSq() > attackReachSq(target)) chaseTarget(target, r);
            else this.getNavigation().stop();
            return;
        }

        CombatRead read = analyzeTarget(target);
        int phase = getCombatPhase();

        // A phase roar fires when health has crossed into a higher phase than was announced. For
        // example, at 60% health phase is 1 against announcedPhase 0. The 180-tick roar cooldown
        // can delay it.
        if (phase > this.announcedPhase && this.roarCooldown <= 0) {
            this.announcedPhase = phase;
            startAction(ACTION_ROAR, ROAR_DURATION_TICKS);
            return;
        }

        // The opening roar also marks the current phase as announced, so a boss that starts below
        // 67% health does not roar twice.
        if (!this.didRoar && this.roarCooldown <= 0) {
            this.announcedPhase = Math.max(this.announcedPhase, phase);
            startAction(ACTION_ROAR, ROAR_DURATION_TICKS);
            return;
        }

        double distSq = read.distanceSq();
        double reachSq = attackReachSq(target);
        // The count is refreshed at most every 10 ticks. Two or more eligible players within 8
        // blocks counts as surrounded.
        boolean surrounded = countNearbyPlayers(8.0D) >= 2;
        // Three or more hurts within the current damage window trigger a retaliatory pound, and
        // the streak is reset when that pound starts.
        boolean punishedByHits = this.retaliationStreak >= 3 && this.recentDamageTicks > 0;
        boolean targetTurtling = read.targetTurtling();
        boolean targetMovingAway = read.targetMovingAway();

        if (distSq <= reachSq) {
            if (punishedByHits && this.poundCooldown <= 0) {
                this.retaliationStreak = 0;
                startPound();
                return;
            }
            if (surrounded && this.poundCooldown <= 0) {
                startPound();
                return;
            }
            // Smash only starts from phase 1 onward, and only if the boss is surrounded, the
            // target is marked behind it, the target is holding still facing it, or a 1-in-6 roll
            // passes.
            if (phase >= 1 && this.smashCooldown <= 0 && (surrounded || read.targetBehindBoss() || targetTurtling || this.random.nextInt(6) == 0)) {
                startSmash();
                return;
            }
            if (this.grabCooldown <= 0 && (read.targetWeak() || targetTurtling || this.random.nextInt(9) == 0)) {
                startGrab();
                return;
            }

            // A random pick between bite, combo and pound. If the picked attack is on cooldown,
            // the fixed order bite, combo, pound decides. If all three are cooling down, the boss
            // just stands.
            int roll = this.random.nextInt(3);
            if (roll == 0 && this.biteCooldown <= 0) {
                startBite();
                return;
            }
            if (roll == 1 && this.comboCooldown <= 0) {
                startCombo();
                return;
            }
            if (roll == 2 && this.poundCooldown <= 0) {
                startPound();
                return;
            }

            if (this.biteCooldown <= 0) {
                startBite();
                return;
            }
            if (this.comboCooldown <= 0) {
                startCombo();
                return;
            }
            if (this.poundCooldown <= 0) {
                startPound();
                return;
            }

            this.getNavigation().stop();
            return;
        }

        // The 8-block band uses the full 3D distance from analyzeTarget. A target that is moving
        // away draws a lunge first, and the grab is preferred within 7 blocks.
        if (distSq <= 8.0D * 8.0D) {
            if (targetMovingAway && this.lungeCooldown <= 0) {
                startLunge();
                return;
            }
            if (this.grabCooldown <= 0 && (targetTurtling || distSq <= 7.0D * 7.0D)) {
                startGrab();
                return;
            }
            if (this.lungeCooldown <= 0) {
                startLunge();
                return;
            }
        }

        chaseTarget(target, read);
    }

    private void startBite() {
        this.biteCooldown = BITE_COOLDOWN_TICKS;
        startAction(ACTION_BITE, BITE_DURATION_TICKS);
    }

    private void startLunge() {
        this.lungeCooldown = LUNGE_COOLDOWN_TICKS;
        startAction(ACTION_LUNGE, LUNGE_DURATION_TICKS);
    }

    private void startPound() {
        this.poundCooldown = POUND_COOLDOWN_TICKS;
        startAction(ACTION_POUND, POUND_DURATION_TICKS);
    }

    private void startSmash() {
        this.smashCooldown = SMASH_COOLDOWN_TICKS;
        startAction(ACTION_SMASH, SMASH_DURATION_TICKS);
    }

    private void startCombo() {
        this.comboCooldown = COMBO_COOLDOWN_TICKS;
        startAction(ACTION_COMBO, COMBO_DURATION_TICKS);
    }

    private void startGrab() {
        this.grabCooldown = GRAB_COOLDOWN_TICKS;
        startAction(ACTION_GRAB, GRAB_DURATION_TICKS);
    }

    /**
     * Sprints unless falling faster than 0.08 per tick. Speed starts at 0.82, or 0.95 beyond 12
     * blocks. Phase 2, a retreating target and a turtling target add bonuses; for example, beyond
     * 12 blocks in phase 2 against a retreating target the speed is 0.95 + 0.08 + 0.06 = 1.09.
     */
    private void chaseTarget(LivingEntity target, CombatRead read) {
        boolean descending = this.getDeltaMovement().y < -0.08D;
        this.setSprinting(!descending && (read.distanceSq() > 8.0D * 8.0D || read.targetMovingAway() || getCombatPhase() >= 2));
        double speed = read.distanceSq() > 12.0D * 12.0D ? 0.95D : 0.82D;
        if (getCombatPhase() >= 2) speed += 0.08D;
        if (read.targetMovingAway()) speed += 0.06D;
        if (read.targetTurtling()) speed += 0.03D;
        moveToTarget(target, speed);
    }

    /**
     * Repaths at most every 10 ticks to the target's position at that moment. Between repaths, the
     * existing path is followed even if the target has moved.
     */
    private void moveToTarget(LivingEntity target, double speed) {
        if (this.pathRecalcTimer <= 0) {
            this.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), speed);
            this.pathRecalcTimer = 10;
        }
    }

    /**
     * Converts the horizontal direction to yaw, where atan2 gives degrees from +X and subtracting
     * 90 maps to the convention in which 0 faces +Z. For example, dx = 0 and dz = 1 gives 90 − 90
     * = 0. Within 0.1 blocks the angle is unstable, so the current facing is kept.
     */
    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        if (dx * dx + dz * dz < 0.01D) return;
        float yaw = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
    }

    /**
     * Clears only X and Z so that gravity and any leap's vertical motion continue.
     */
    private void stopHorizontalMovement() {
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    /**
     * Replaces the horizontal velocity with a fixed speed toward the target, rather than adding to
     * it, until the flat distance reaches stopDistance. Each call therefore moves at a steady,
     * capped pace without building up speed.
     */
    private void controlledAttackStep(LivingEntity target, double speed, double stopDistance) {
        if (target == null || !target.isAlive()) {
            stopHorizontalMovement();
            return;
        }

        Vec3 delta = target.position().subtract(this.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() <= stopDistance * stopDistance) {
            stopHorizontalMovement();
            return;
        }

        Vec3 direction = flat.normalize();
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(direction.x * speed, movement.y, direction.z * speed);
    }

    /**
     * Adds a one-time impulse on top of the current velocity. When the boss is almost on top of
     * the target, the leap is skipped to avoid normalizing a zero vector.
     */
    private void leapToward(LivingEntity target, double horizontalImpulse, double verticalImpulse) {
        Vec3 delta = target.position().subtract(this.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() < 0.0001D) return;
        Vec3 direction = flat.normalize();
        this.setDeltaMovement(this.getDeltaMovement().add(direction.x * horizontalImpulse, verticalImpulse, direction.z * horizontalImpulse));
    }

    /**
     * A single-target hit. Horizontal reach is the larger of radius and the body-size reach, and
     * the height gap must be 6 blocks or less. Damage is the attack attribute plus bonusDamage,
     * and knockback pushes the target away from the boss only if the damage was accepted.
     */
    private boolean hitFocusedTarget(LivingEntity target, double radius, float bonusDamage, double knockback) {
        if (target == null || !target.isAlive()) return false;
        if (horizDistSq(target) > focusedHitReachSq(target, radius)) return false;
        if (Math.abs(this.getY() - target.getY()) > 6.0D) return false;

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) + bonusDamage;
        boolean hurt = dealBossHit(target, damage);
        if (hurt) {
            target.knockback(knockback, this.getX() - target.getX(), this.getZ() - target.getZ());
        }
        return hurt;
    }

    /**
     * Resetting invulnerableTime lets back-to-back hits land, such as combo strikes several ticks
     * apart or an area strike right after a focused hit, which the post-hit immunity would
     * otherwise block.
     */
    private boolean dealBossHit(LivingEntity target, float damage) {
        target.invulnerableTime = 0;
        return target.hurt(this.level().damageSources().mobAttack(this), damage);
    }

    private void areaStrike(double radius, float damage, double knockback) {
        areaStrike(radius, damage, knockback, null);
    }

    /**
     * The box query is coarse because an inflated box includes corners beyond radius, so each
     * candidate is also filtered by spherical distance and by isValidVictim. exclude skips a
     * target the focused hit already damaged.
     */
    private void areaStrike(double radius, float damage, double knockback, @Nullable LivingEntity exclude) {
        List<LivingEntity> victims = this.level().getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(radius)
        );
        for (LivingEntity victim : victims) {
            if (victim == exclude) continue;
            if (!isValidVictim(victim) || !isWithinEffectRadius(victim, radius)) continue;
            if (dealBossHit(victim, damage)) {
                victim.knockback(knockback, this.getX() - victim.getX(), this.getZ() - victim.getZ());
            }
        }
    }

    /**
     * Pushes every valid victim in range away without dealing damage.
     */
    private void roarPulse(double radius, double knockback) {
        List<LivingEntity> victims = this.level().getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(radius)
        );
        for (LivingEntity victim : victims) {
            if (!isValidVictim(victim) || !isWithinEffectRadius(victim, radius)) continue;
            victim.knockback(knockback, this.getX() - victim.getX(), this.getZ() - victim.getZ());
            // Knockback alone does not mark the victim, so this sends its new motion to its client.
            victim.hurtMarked = true;
        }
    }

    /**
     * Sends block particles in rings around the boss using the block under its feet, or the block
     * below that if the first is air. rings = floor(maxRadius/1.6), each ring at r =
     * ring·maxRadius/rings with floor(r·6) points. For 6.8 that gives 4 rings at 1.7, 3.4, 5.1 and
     * 6.8 with 10, 20, 30 and 40 points. Outer rings get faster particles.
     */
    private void spawnGroundCrackEffect(double maxRadius) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        BlockPos footPos = this.getOnPos();
        BlockState ground = serverLevel.getBlockState(footPos);
        if (ground.isAir()) {
            ground = serverLevel.getBlockState(footPos.below());
        }
        if (ground.isAir()) return;

        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        int rings = (int) (maxRadius / 1.6D);
        for (int ring = 1; ring <= rings; ring++) {
            double r = ring * (maxRadius / rings);
            int count = (int) (r * 6.0D);
            for (int i = 0; i < count; i++) {
                double angle = 2.0D * Math.PI * i / count;
                serverLevel.sendParticles(
                        particle,
                        this.getX() + Math.cos(angle) * r,
                        this.getY() + 0.05D,
                        this.getZ() + Math.sin(angle) * r,
                        2,
                        0.12D,
                        0.08D,
                        0.12D,
                        0.03D + ring * 0.012D
                );
            }
        }
        // A final burst of 35 particles at the boss's feet marks the impact center.
        serverLevel.sendParticles(
                particle,
                this.getX(),
                this.getY() + 0.1D,
                this.getZ(),
                35,
                1.0D,
                0.3D,
                1.0D,
                0.14D
        );
    }

    /**
     * Only the current target and non-creative, non-spectator players can be hit. With no target,
     * area strikes and roar pulses affect nobody; a target just killed by the focused hit still
     * counts, so the area strike that follows reaches the players nearby.
     */
    private boolean isValidVictim(LivingEntity victim) {
        if (victim == this) return false;
        if (!victim.isAlive() || victim.isAlliedTo(this)) return false;
        if (victim instanceof Player player && (player.isCreative() || player.isSpectator())) return false;

        LivingEntity currentTarget = this.getTarget();
        if (currentTarget == null) return false;

        return victim == currentTarget || victim instanceof Player;
    }

    /**
     * Uses the 3D distance from the boss's feet position, so a victim far above or below is
     * excluded even when it is horizontally close.
     */
    private boolean isWithinEffectRadius(LivingEntity victim, double radius) {
        return victim.distanceToSqr(this.getX(), this.getY(), this.getZ()) <= radius * radius;
    }

    /**
     * Counts living, non-creative, non-spectator players within the sphere. The result is reused
     * for up to 10 ticks, and resetCombatEngagement forces a recount.
     */
    private int countNearbyPlayers(double radius) {
        if (this.playerCheckCooldown <= 0) {
            this.cachedNearbyPlayers = this.level().getEntitiesOfClass(
                    Player.class,
                    this.getBoundingBox().inflate(radius),
                    player -> player.isAlive()
                            && !player.isCreative()
                            && !player.isSpectator()
                            && player.distanceToSqr(this.getX(), this.getY(), this.getZ()) <= radius * radius
            ).size();
            this.playerCheckCooldown = 10;
        }
        return this.cachedNearbyPlayers;
    }

    /**
     * Fills the shared CombatRead. lookDot is the cosine between the target's look direction and
     * the direction to the boss. Above 0.68 (about 47°), with line of sight, the target sees the
     * boss. Below −0.2, or when the boss can't see the target, the target is marked behind.
     */
    private CombatRead analyzeTarget(LivingEntity target) {
        this.cachedCombatRead.distanceSq = this.distanceToSqr(target);
        boolean targetLineOfSight = target.hasLineOfSight(this);
        this.cachedCombatRead.bossHasLineOfSight = this.hasLineOfSight(target);

        Vec3 toBoss = this.getEyePosition().subtract(target.getEyePosition());
        double lookDot = toBoss.lengthSqr() < 0.0001D ? 1.0D : target.getLookAngle().dot(toBoss.normalize());
        this.cachedCombatRead.targetSeesBoss = targetLineOfSight && lookDot > 0.68D;
        this.cachedCombatRead.targetBehindBoss = !this.cachedCombatRead.bossHasLineOfSight || lookDot < -0.2D;

        Vec3 targetVelocity = target.getDeltaMovement();
        double horizontalSpeedSq = targetVelocity.x * targetVelocity.x + targetVelocity.z * targetVelocity.z;
        Vec3 awayFromBoss = target.position().subtract(this.position());
        // Moving away requires a horizontal speed above √0.018 ≈ 0.134 blocks per tick, and a
        // velocity direction within about 73° of the boss-to-target direction (dot > 0.28). The
        // normalized velocity includes its vertical part.
        this.cachedCombatRead.targetMovingAway = awayFromBoss.lengthSqr() > 0.0001D
                && horizontalSpeedSq > 0.018D
                && targetVelocity.normalize().dot(awayFromBoss.normalize()) > 0.28D;
        // Weak means below 38% health. The positive max-health check avoids dividing by zero.
        this.cachedCombatRead.targetWeak = target.getMaxHealth() > 0.0F && target.getHealth() / target.getMaxHealth() < 0.38F;
        // Turtling means the target sees the boss, is nearly stationary (horizontal speed below
        // about 0.09), and is within 7 blocks.
        this.cachedCombatRead.targetTurtling = this.cachedCombatRead.targetSeesBoss && horizontalSpeedSq < 0.008D && this.cachedCombatRead.distanceSq <= 7.0D * 7.0D;
        return this.cachedCombatRead;
    }

    /**
     * Phases by health fraction. With the 250 max health, health below 167.5 is phase 1 and health
     * below 85 is phase 2. A zero max health is treated as full health.
     */
    private int getCombatPhase() {
        float healthPct = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
        if (healthPct < 0.34F) return 2;
        if (healthPct < 0.67F) return 1;
        return 0;
    }

    /**
     * Melee reach is half the boss's width plus the target's full width plus 2.25, squared to
     * compare with distanceSq. chooseCombatAction uses this value to split melee from mid-range
     * choices.
     */
    private double attackReachSq(LivingEntity target) {
        double reach = this.getBbWidth() * 0.5D + target.getBbWidth() + 2.25D;
        return reach * reach;
    }

    /**
     * Lets very wide bodies extend the reach past the fixed radius that each attack passes in.
     * Otherwise the attack's radius decides.
     */
    private double focusedHitReachSq(LivingEntity target, double radius) {
        double bodyAwareRadius = this.getBbWidth() * 0.5D + target.getBbWidth() + 1.6D;
        double reach = Math.max(radius, bodyAwareRadius);
        return reach * reach;
    }

    /**
     * Flat distance only. hitFocusedTarget checks the vertical gap separately.
     */
    private double horizDistSq(LivingEntity target) {
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Sound hooks for ambient, hurt and death sounds, served from the mod's sound registry.
     */
    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.DIREFANG_IDLE.get(); }

    @Override
    protected SoundEvent getHurtSound(DamageSource ds) { return ModSounds.DIREFANG_HURT.get(); }

    @Override
    protected SoundEvent getDeathSound() { return ModSounds.DIREFANG_DEATH.get(); }

    /**
     * A single controller with a 2-tick transition. Every action switch blends briefly instead of
     * snapping.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "direfang_controller", 2, this::animPredicate));
    }

    /**
     * Runs wherever GeckoLib animates, reading only the synced id and the current velocity. Death
     * overrides everything. When idle, the animation depends on horizontal speed: above 0.2 runs,
     * above 0.03 walks, otherwise idle.
     */
    private <T extends GeoAnimatable> PlayState animPredicate(AnimationState<T> state) {
        if (this.isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }

        return switch (getDireFangAction()) {
            case ACTION_ROAR -> state.setAndContinue(ANIM_ROAR);
            case ACTION_BITE -> state.setAndContinue(ANIM_BITE);
            case ACTION_LUNGE -> state.setAndContinue(ANIM_LUNGE);
            case ACTION_POUND -> state.setAndContinue(ANIM_POUND);
            case ACTION_SMASH -> state.setAndContinue(ANIM_SMASH);
            case ACTION_COMBO -> state.setAndContinue(ANIM_COMBO);
            case ACTION_GRAB -> state.setAndContinue(ANIM_GRAB);
            case ACTION_FLINCH -> state.setAndContinue(ANIM_FLINCH);
            case ACTION_STUN -> state.setAndContinue(ANIM_STUN);
            case ACTION_REST -> state.setAndContinue(ANIM_REST);
            default -> {
                double speed = this.getDeltaMovement().horizontalDistance();
                yield speed > 0.03D
                        ? state.setAndContinue(speed > 0.2D ? ANIM_RUN : ANIM_WALK)
                        : state.setAndContinue(ANIM_IDLE);
            }
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.animCache; }

    /**
     * Keeps the boss in combat while it has a living target that is not a creative or spectator
     * player. It only chooses a new action while no action is running. Starting and finishing
     * actions is left to the entity.
     */
    private static final class DireFangCombatGoal extends Goal {
        private final DireFangEntity boss;

        DireFangCombatGoal(DireFangEntity boss) {
            this.boss = boss;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        /**
         * canUse and canContinueToUse share one rule, so the goal stops on the same tick the
         * target becomes ineligible.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = this.boss.getTarget();
            return target != null && target.isAlive()
                    && !(target instanceof Player p && (p.isCreative() || p.isSpectator()));
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.boss.getTarget();
            return target != null && target.isAlive()
                    && !(target instanceof Player p && (p.isCreative() || p.isSpectator()));
        }

        /**
         * Ending combat stops movement, aborts any action mid-swing, and resets the engagement, so
         * the next fight opens with a roar again.
         */
        @Override
        public void stop() {
            this.boss.setSprinting(false);
            this.boss.getNavigation().stop();
            this.boss.cancelAction();
            this.boss.resetCombatEngagement();
        }

        @Override
        public void tick() {
            LivingEntity target = this.boss.getTarget();
            if (target == null || !target.isAlive()) return;

            this.boss.getLookControl().setLookAt(target, 18.0F, 18.0F);
            // Between actions, the boss makes a decision every tick. The cooldowns and the global
            // recovery are what space attacks apart.
            if (!this.boss.isBusy()) {
                this.boss.chooseCombatAction(target);
            }
        }
    }

    /**
     * Mutable snapshot of the target's situation produced by analyzeTarget. Its fields are only
     * meaningful right after that call, because a single instance is reused.
     */
    private static final class CombatRead {
        double distanceSq;
        boolean bossHasLineOfSight;
        boolean targetSeesBoss;
        boolean targetBehindBoss;
        boolean targetMovingAway;
        boolean targetWeak;
        boolean targetTurtling;

        public double distanceSq() {
            return this.distanceSq;
        }

        public boolean bossHasLineOfSight() {
            return this.bossHasLineOfSight;
        }

        public boolean targetSeesBoss() {
            return this.targetSeesBoss;
        }

        public boolean targetBehindBoss() {
            return this.targetBehindBoss;
        }

        public boolean targetMovingAway() {
            return this.targetMovingAway;
        }

        public boolean targetWeak() {
            return this.targetWeak;
        }

        public boolean targetTurtling() {
            return this.targetTurtling;
        }
    }
}
