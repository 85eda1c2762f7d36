/*
 * Runs a boss mob as a server-side state machine. Each server tick counts down cooldowns and bleed
 * timers, then advances whichever timed action is stored in the synced DATA_ACTION value. The
 * combat goal picks a new action through chooseCombatAction only when neither an action nor a bat
 * swarm is running. Actions begin in startAction, which resets the per-action state, and end in
 * finishAction, which chains the hanging stages and may follow a swipe with another attack. The
 * bat swarm outlives its cast: it hides and pins the boss for batSwarmTimer ticks while tagged
 * bats harass one target, and it is written to NBT so a reload can finish it.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import ru.lorveto.ferociouscreature.registry.ModEntities;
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
 * Combat logic runs only on the server. The client side only reads DATA_ACTION and the death state
 * to choose a GeckoLib animation in animPredicate.
 */
public class DraculaEntity extends PathfinderMob implements GeoEntity {

    /**
     * Action ids are plain ints that reach clients through DATA_ACTION, so tickAction,
     * requiresTarget, finishAction and animPredicate must all agree on them. They are never
     * written to NBT, so a reloaded boss starts with no action.
     */
    private static final int ACTION_IDLE = 0;
    private static final int ACTION_SWIPE = 1;
    private static final int ACTION_SWIPE_2 = 2;
    private static final int ACTION_LEAP = 3;
    private static final int ACTION_RAGE = 4;
    private static final int ACTION_FLINCH = 5;
    private static final int ACTION_FLINCH_HIT = 6;
    private static final int ACTION_HANGING_IDLE = 7;
    private static final int ACTION_HANGING_DROP = 8;
    private static final int ACTION_HANGING_DROP_FLAP = 9;
    private static final int ACTION_HANGING_DROP_LAND = 10;
    private static final int ACTION_BAT_SWARM = 11;
    private static final int ACTION_BLOOD_LANCE = 12;

    /**
     * Cooldowns are in ticks, at 20 per second, and each drops by one every server tick in
     * tickCooldowns. The swarm cooldown is set when the cast starts. The boss vanishes 32 ticks
     * later and stays gone for 1200 ticks, so it is back at about tick 1232 and can cast again at
     * tick 1500, roughly 268 ticks later.
     */
    private static final int SWIPE_COOLDOWN_TICKS = 34;
    private static final int SWIPE_2_COOLDOWN_TICKS = 42;
    private static final int LEAP_COOLDOWN_TICKS = 86;
    private static final int RAGE_COOLDOWN_TICKS = 210;
    private static final int AMBUSH_COOLDOWN_TICKS = 190;
    private static final int BAT_SWARM_COOLDOWN_TICKS = 1500;
    private static final int BLOOD_LANCE_COOLDOWN_TICKS = 58;
    /**
     * Applied after most finished actions so the goal cannot start a new attack on the very next
     * tick. Flinches and chained follow-ups skip it.
     */
    private static final int GLOBAL_RECOVERY_TICKS = 12;

    /**
     * Hit windows are measured in elapsed ticks, which is actionDuration minus actionTimer and
     * runs from 0 to duration-1. A swipe lasts 40 ticks, and its hit can land on any tick from 12
     * through 22, but only once.
     */
    private static final int SWIPE_DURATION_TICKS = 40;
    private static final int SWIPE_HIT_START_TICK = 12;
    private static final int SWIPE_HIT_END_TICK = 22;
    private static final int SWIPE_2_DURATION_TICKS = 40;
    private static final int SWIPE_2_HIT_START_TICK = 14;
    private static final int SWIPE_2_HIT_END_TICK = 24;
    private static final int LEAP_DURATION_TICKS = 50;
    private static final int LEAP_HIT_START_TICK = 18;
    private static final int LEAP_HIT_END_TICK = 34;
    private static final int RAGE_DURATION_TICKS = 40;
    private static final int RAGE_PULSE_TICK = 22;
    private static final int FLINCH_DURATION_TICKS = 100;
    private static final int FLINCH_HIT_DURATION_TICKS = 10;
    private static final int HANGING_IDLE_DURATION_TICKS = 45;
    private static final int HANGING_DROP_DURATION_TICKS = 54;
    private static final int HANGING_DROP_FLAP_DURATION_TICKS = 40;
    private static final int HANGING_DROP_LAND_DURATION_TICKS = 20;
    /**
     * findHangingSpot scans a 13 by 13 column of blocks, 4 to 12 blocks above the target's feet.
     * That is 13*13*9 = 1521 block lookups per search.
     */
    private static final int HANGING_SEARCH_RADIUS = 6;
    private static final int HANGING_MIN_HEIGHT = 4;
    private static final int HANGING_MAX_HEIGHT = 12;
    private static final int HANGING_FAILED_RETRY_TICKS = 60;
    /**
     * The swarm starts at cast tick 32, so the last 20 ticks of the cast action keep running while
     * the swarm is already active.
     */
    private static final int BAT_SWARM_CAST_DURATION_TICKS = 52;
    private static final int BAT_SWARM_VANISH_TICK = 32;
    private static final int BAT_SWARM_DURATION_TICKS = 1200;
    private static final int BAT_SWARM_DAMAGE_INTERVAL_TICKS = 20;
    private static final int BAT_SWARM_DESIRED_BATS = 14;
    private static final int BAT_SWARM_MIN_BATS = 8;
    /**
     * Every swarm bat gets the shared tag plus an owner tag ending in this boss's UUID. Lookups
     * need both tags, so two bosses never steer or remove each other's bats.
     */
    private static final String BAT_SWARM_TAG = "ferocious_dracula_bat_swarm";
    private static final String BAT_SWARM_OWNER_TAG_PREFIX = "ferocious_dracula_bat_swarm_owner_";
    private static final int BLOOD_LANCE_DURATION_TICKS = 34;
    private static final int BLOOD_LANCE_FIRE_TICK = 17;
    /**
     * With a 100-tick bleed and a 20-tick interval, damage lands on ticks 20, 40, 60, 80 and 100.
     * That is five hits of 1.5, or 7.5 damage in total, unless a new hit restarts the bleed.
     */
    private static final int BLEEDING_TICKS = 100;
    private static final int BLEEDING_DAMAGE_INTERVAL_TICKS = 20;
    private static final float BLEEDING_DAMAGE = 1.5F;

    /**
     * Synced to clients so the animation controller can follow server actions. Only the server
     * writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(DraculaEntity.class, EntityDataSerializers.INT);

    /**
     * Each one-shot attack clip falls back to a looping idle once it ends. The swarm and lance
     * reuse the rage clip.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ANIM_SWIPE = RawAnimation.begin()
            .thenPlay("ground_swipe")
            .thenLoop("idle");
    private static final RawAnimation ANIM_SWIPE_2 = RawAnimation.begin()
            .thenPlay("ground_swipe2")
            .thenLoop("idle");
    private static final RawAnimation ANIM_LEAP = RawAnimation.begin()
            .thenPlay("ground_leap")
            .thenLoop("idle");
    private static final RawAnimation ANIM_RAGE = RawAnimation.begin()
            .thenPlay("ground_rage")
            .thenLoop("idle");
    private static final RawAnimation ANIM_FLINCH = RawAnimation.begin()
            .thenPlay("flinch")
            .thenLoop("idle");
    private static final RawAnimation ANIM_FLINCH_HIT = RawAnimation.begin()
            .thenPlay("flinch_hit")
            .thenLoop("idle");
    private static final RawAnimation ANIM_HANGING_IDLE = RawAnimation.begin()
            .thenLoop("hanging_idle");
    private static final RawAnimation ANIM_HANGING_DROP = RawAnimation.begin()
            .thenPlay("hanging_drop")
            .thenLoop("idle");
    private static final RawAnimation ANIM_HANGING_DROP_FLAP = RawAnimation.begin()
            .thenPlay("hanging_drop_flap")
            .thenLoop("idle");
    private static final RawAnimation ANIM_HANGING_DROP_LAND = RawAnimation.begin()
            .thenPlay("hanging_drop_land")
            .thenLoop("idle");
    private static final RawAnimation ANIM_BAT_SWARM = RawAnimation.begin()
            .thenPlay("ground_rage")
            .thenLoop("idle");
    private static final RawAnimation ANIM_BLOOD_LANCE = RawAnimation.begin()
            .thenPlay("ground_rage")
            .thenLoop("idle");
    /**
     * Holds the last frame of the death clip until the entity is removed.
     */
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin()
            .thenPlayAndHold("death");

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Its progress is refreshed every server tick from health. Players join or leave it as they
     * start or stop tracking the boss.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.translatable("entity.ferocious_creature.dracula"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
            );
    /**
     * Bleed state for each victim, keyed by UUID and resolved again every tick. It lives only on
     * the server and is not saved.
     */
    private final Map<UUID, BleedState> bleedingTargets = new HashMap<>();

    /**
     * actionTimer counts down to zero, and actionDuration keeps the starting value so elapsed
     * ticks can be derived from the two.
     */
    private int actionTimer;
    private int actionDuration;
    /**
     * A one-hit latch for the current action. It is set once a hit lands or the hit window passes,
     * and startAction and finishAction clear it.
     */
    private boolean actionHitApplied;
    private int globalCooldown;
    private int swipeCooldown;
    private int swipe2Cooldown;
    private int leapCooldown;
    private int rageCooldown;
    private int ambushCooldown;
    private int batSwarmCooldown;
    private int bloodLanceCooldown;
    private int pathRecalcTimer;
    /**
     * The highest health phase that has already triggered a rage. A rise above it forces one rage
     * as soon as the rage cooldown allows.
     */
    private int announcedPhase;
    /**
     * Guarantees one ambush attempt early in each engagement. resetCombatEngagement clears it when
     * the combat goal stops.
     */
    private boolean didOpeningAmbush;
    /**
     * Makes sure the swarm begins only once per cast, even though the cast keeps ticking after the
     * vanish tick.
     */
    private boolean batSwarmCastTriggered;
    private int batSwarmTimer;
    private @Nullable UUID batSwarmTargetId;
    /**
     * Where the hidden boss is pinned during a swarm and where it tries to reappear afterwards.
     */
    private @Nullable Vec3 batSwarmReturnPosition;
    /**
     * The block the boss hangs under, and the exact feet position below it. Both are cleared when
     * the drop begins or an action is cancelled.
     */
    private @Nullable BlockPos hangingAnchor;
    private @Nullable Vec3 hangingPosition;

    public DraculaEntity(EntityType<? extends DraculaEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 220;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 400.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.FOLLOW_RANGE, 56.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.33D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.88D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    /**
     * In the goal selector a lower number means higher priority. The combat goal claims MOVE, LOOK
     * and JUMP, so the stroll and look goals, which need some of those flags, wait while it runs.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new DraculaCombatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.72D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument requires the boss to see the player. The predicate skips creative and
        // spectator players.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                player -> !(player instanceof Player targetPlayer && (targetPlayer.isCreative() || targetPlayer.isSpectator()))));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every boss starts idle. The value is refreshed only when an action starts, finishes or
        // is cancelled.
        builder.define(DATA_ACTION, ACTION_IDLE);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    /**
     * On the server the boss removes its swarm bats and drops all bleeds before removal, so tagged
     * persistent bats do not linger. The gravity and physics flags are restored in case removal
     * happens mid-swarm or mid-hang.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (!this.level().isClientSide) {
            this.clearBatSwarm();
            this.bleedingTargets.clear();
        }
        this.bossBar.removeAllPlayers();
        this.setNoGravity(false);
        this.noPhysics = false;
        super.remove(reason);
    }

    @Override
    public void tick() {
        // Everything below runs only on the server.
        super.tick();
        if (level().isClientSide) {
            return;
        }

        // For example, 200 of 400 health shows a half-full bar.
        bossBar.setProgress(getHealth() / getMaxHealth());
        // The order matters. Cooldowns tick first, then bleeds, then the current action, and the
        // swarm goes after the action. That way the swarm can restore the no-gravity flag that
        // tickBatSwarmCast turns off on the same tick.
        tickCooldowns();
        tickBleeding();
        tickAction();

        // While the swarm runs with no action left, the boss is hidden and pinned, so it skips
        // turning toward the target.
        if (batSwarmTimer > 0) {
            tickBatSwarm();
            if (actionTimer <= 0) {
                return;
            }
        }

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || isDeadOrDying()) {
            return;
        }
        faceTarget(target);
    }

    /**
     * Retaliation runs only when damage went through, so a hit blocked by invulnerability during
     * the swarm changes nothing.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !level().isClientSide) {
            Entity attacker = source.getEntity();
            // Any living attacker becomes the target, except creative or spectator players.
            if (attacker instanceof LivingEntity living && living.isAlive()
                    && !(living instanceof Player player && (player.isCreative() || player.isSpectator()))) {
                setTarget(living);
            }

            // Only heavy hits of at least 12 can stagger, and only when no action is running. From
            // phase 1 on, a long flinch has a 22% chance. If it does not happen, a fresh 30% roll
            // gives the short flinch, so the short one happens about 0.78*0.30, or 23% of the
            // time. In phase 0 only the 30% roll applies.
            if (actionTimer <= 0 && amount >= 12.0F) {
                if (getCombatPhase() >= 1 && random.nextFloat() < 0.22F) {
                    startAction(ACTION_FLINCH, FLINCH_DURATION_TICKS);
                    // Keeps at least 10 ticks of recovery queued, though the 100-tick flinch
                    // normally outlasts it.
                    globalCooldown = Math.max(globalCooldown, FLINCH_HIT_DURATION_TICKS);
                } else if (random.nextFloat() < 0.30F) {
                    startAction(ACTION_FLINCH_HIT, FLINCH_HIT_DURATION_TICKS);
                }
            }
        }
        return hurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!level().isClientSide) {
            // The death cry is played here with a pitch between 0.88 and 0.96, and getDeathSound
            // returns null.
            playSound(ModSounds.DRACULA_DEATH.get(), 2.0F, 0.88F + random.nextFloat() * 0.08F);
        }
        super.die(damageSource);
    }

    /**
     * A running swarm is saved with its target, so a reloaded boss resumes it where it stands and
     * ends it, instead of keeping the saved invulnerability and its bats for good.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the swarm timer and target are stored. Cooldowns, the current action and bleeds
        // start from zero after a reload.
        tag.putInt("BatSwarmTimer", batSwarmTimer);
        if (batSwarmTargetId != null) {
            tag.putUUID("BatSwarmTarget", batSwarmTargetId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        batSwarmTimer = tag.getInt("BatSwarmTimer");
        batSwarmTargetId = tag.hasUUID("BatSwarmTarget") ? tag.getUUID("BatSwarmTarget") : null;
        // The loaded position becomes the pin point, so a resumed swarm keeps the boss where it
        // was saved. If neither the current target nor the saved UUID resolves on the next tick,
        // tickBatSwarm ends the swarm at once.
        batSwarmReturnPosition = batSwarmTimer > 0 ? position() : null;
    }

    /**
     * Reads the synced value, so it works on both sides and is what animPredicate relies on.
     */
    public int getDraculaAction() {
        return this.entityData.get(DATA_ACTION);
    }

    public void setDraculaAction(int action) {
        this.entityData.set(DATA_ACTION, action);
    }

    /**
     * Skips itself, dead or allied entities, and creative or spectator players. Calling it again
     * replaces the state, so every new hit restarts the full 100 ticks and the 20-tick damage
     * countdown.
     */
    public void applyBleeding(LivingEntity target) {
        if (target == this || !target.isAlive() || target.isAlliedTo(this)) {
            return;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }
        bleedingTargets.put(target.getUUID(), new BleedState(BLEEDING_TICKS, BLEEDING_DAMAGE_INTERVAL_TICKS));
    }

    /**
     * Each entry is looked up in the boss's own server level. Entries whose entity is missing,
     * dead, not living or in another level are dropped.
     */
    private void tickBleeding() {
        if (!(level() instanceof ServerLevel serverLevel) || bleedingTargets.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, BleedState>> iterator = bleedingTargets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BleedState> entry = iterator.next();
            Entity entity = serverLevel.getEntity(entry.getKey());
            if (!(entity instanceof LivingEntity target) || !target.isAlive() || target.level() != level()) {
                iterator.remove();
                continue;
            }

            BleedState state = entry.getValue();
            state.ticksRemaining--;
            state.damageTimer--;

            if (state.damageTimer <= 0) {
                state.damageTimer = BLEEDING_DAMAGE_INTERVAL_TICKS;
                // Clearing the hurt cooldown keeps a bleed tick from being swallowed by the
                // invulnerability frames left by the hit that caused the bleed.
                target.invulnerableTime = 0;
                target.hurt(level().damageSources().mobAttack(this), BLEEDING_DAMAGE);
                spawnBleedingParticles(target);
            }

            // The last damage tick and the expiry can fall on the same tick. Tick 100 both deals
            // damage and removes the entry.
            if (state.ticksRemaining <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Each counter stops at zero, so any check for zero or less means ready.
     */
    private void tickCooldowns() {
        if (globalCooldown > 0) {
            globalCooldown--;
        }
        if (swipeCooldown > 0) {
            swipeCooldown--;
        }
        if (swipe2Cooldown > 0) {
            swipe2Cooldown--;
        }
        if (leapCooldown > 0) {
            leapCooldown--;
        }
        if (rageCooldown > 0) {
            rageCooldown--;
        }
        if (ambushCooldown > 0) {
            ambushCooldown--;
        }
        if (batSwarmCooldown > 0) {
            batSwarmCooldown--;
        }
        if (bloodLanceCooldown > 0) {
            bloodLanceCooldown--;
        }
        if (pathRecalcTimer > 0) {
            pathRecalcTimer--;
        }
    }

    /**
     * On the first tick actionTimer equals actionDuration, so the handler sees elapsed 0. For a
     * 40-tick action the last handler call sees elapsed 39, and then finishAction runs on that
     * same tick.
     */
    private void tickAction() {
        if (actionTimer <= 0) {
            return;
        }

        LivingEntity target = getTarget();
        int action = getDraculaAction();
        int elapsed = actionDuration - actionTimer;

        // Actions that move toward or aim at a target are cancelled outright when it is lost.
        // Rage, flinches and the landing slam play out without one. All are cancelled once he
        // dies.
        if (isDeadOrDying() || requiresTarget(action) && (target == null || !target.isAlive())) {
            // The cancel returns before the decrement, and finishAction is not called, so a
            // cancelled action never chains into a follow-up.
            cancelAction();
            return;
        }

        if (target != null && target.isAlive()) {
            getLookControl().setLookAt(target, 35.0F, 35.0F);
        }

        switch (action) {
            case ACTION_SWIPE -> tickSwipe(target, elapsed, false);
            case ACTION_SWIPE_2 -> tickSwipe(target, elapsed, true);
            case ACTION_LEAP -> tickLeap(target, elapsed);
            case ACTION_RAGE -> tickRage(elapsed);
            // Flinches only freeze horizontal motion. Vertical motion is left to gravity.
            case ACTION_FLINCH, ACTION_FLINCH_HIT -> {
                getNavigation().stop();
                setSprinting(false);
                stopHorizontalMovement();
            }
            case ACTION_HANGING_IDLE -> tickHangingIdle(target);
            case ACTION_HANGING_DROP -> tickHangingDrop(target, elapsed);
            case ACTION_HANGING_DROP_FLAP -> tickHangingDropFlap(target, elapsed);
            case ACTION_HANGING_DROP_LAND -> tickHangingDropLand(elapsed);
            case ACTION_BAT_SWARM -> tickBatSwarmCast(target, elapsed);
            case ACTION_BLOOD_LANCE -> tickBloodLance(target, elapsed);
            default -> {
            }
        }

        // The decrement comes after the handler, so an action with a given duration gets exactly
        // that many handler calls.
        actionTimer--;
        if (actionTimer <= 0) {
            finishAction();
        }
    }

    /**
     * Rage, the two flinches and the landing slam are absent from this list, so they finish even
     * without a target.
     */
    private boolean requiresTarget(int action) {
        return action == ACTION_SWIPE
                || action == ACTION_SWIPE_2
                || action == ACTION_LEAP
                || action == ACTION_HANGING_IDLE
                || action == ACTION_HANGING_DROP
                || action == ACTION_HANGING_DROP_FLAP
                || action == ACTION_BAT_SWARM
                || action == ACTION_BLOOD_LANCE;
    }

    /**
     * In this action the primary swipe uses false and the second swipe uses true. The boss creeps
     * forward at 0.13 per tick until it is 2.1 blocks from the target. From the hit-start tick, or
     * once the latch is set, it holds still.
     */
    private void tickSwipe(LivingEntity target, int elapsed, boolean alternate) {
        getNavigation().stop();
        setNoGravity(false);
        setSprinting(false);

        int hitStart = alternate ? SWIPE_2_HIT_START_TICK : SWIPE_HIT_START_TICK;
        int hitEnd = alternate ? SWIPE_2_HIT_END_TICK : SWIPE_HIT_END_TICK;

        if (!actionHitApplied && elapsed < hitStart) {
            controlledAttackStep(target, 0.13D, 2.1D);
        } else {
            stopHorizontalMovement();
        }

        // Each tick in the window retries the hit until it lands. Damage is the attack attribute
        // plus a bonus, so with the base 14 the swipes deal 15 and 16. Past the window the latch
        // closes, so a late approach cannot land a hit.
        if (!actionHitApplied && elapsed >= hitStart && elapsed <= hitEnd) {
            float bonusDamage = alternate ? 2.0F : 1.0F;
            double knockback = alternate ? 1.0D : 0.75D;
            if (hitFocusedTarget(target, 3.9D, bonusDamage, knockback, true)) {
                actionHitApplied = true;
            }
        } else if (elapsed > hitEnd) {
            actionHitApplied = true;
        }
    }

    /**
     * Timeline: at elapsed 4 a one-time lunge impulse fires, 0.54 in phase 0 and 0.64 later. From
     * 8 to 34 the boss steers at 0.24 per tick until within 2.8 blocks, and afterwards it brakes.
     */
    private void tickLeap(LivingEntity target, int elapsed) {
        getNavigation().stop();
        setNoGravity(false);
        setSprinting(false);

        if (elapsed == 4) {
            leapToward(target, getCombatPhase() >= 1 ? 0.64D : 0.54D, 0.18D);
            playSound(SoundEvents.PHANTOM_FLAP, 1.6F, 0.72F + random.nextFloat() * 0.12F);
        } else if (!actionHitApplied && elapsed >= 8 && elapsed <= LEAP_HIT_END_TICK) {
            controlledAttackStep(target, 0.24D, 2.8D);
        } else if (elapsed > LEAP_HIT_END_TICK) {
            stopHorizontalMovement();
        }

        // The splash at radius 4.3 happens only after the focused hit lands, and it excludes the
        // target. Because isValidVictim accepts only the target or players, the 8 splash damage
        // reaches other players only.
        if (!actionHitApplied && elapsed >= LEAP_HIT_START_TICK && elapsed <= LEAP_HIT_END_TICK) {
            boolean focusedHit = hitFocusedTarget(target, 4.7D, 4.0F, 1.25D, true);
            if (focusedHit) {
                areaStrike(4.3D, 8.0F, 0.8D, target, true);
                spawnBloodMist(1.6D, 24);
                actionHitApplied = true;
            }
        } else if (elapsed > LEAP_HIT_END_TICK) {
            actionHitApplied = true;
        }
    }

    /**
     * The boss stands still for the whole rage. At elapsed 22 it fires a single pulse of damage,
     * blindness and slowness, plus mist and three bats.
     */
    private void tickRage(int elapsed) {
        getNavigation().stop();
        setNoGravity(false);
        setSprinting(false);
        stopHorizontalMovement();

        if (!actionHitApplied && elapsed >= RAGE_PULSE_TICK) {
            actionHitApplied = true;
            ragePulse(7.5D);
            spawnBloodMist(2.5D, 48);
            spawnBats();
        }
    }

    /**
     * Runs every tick of the hang. It re-pins the boss under the anchor, which beginHangingAmbush
     * has already placed it at.
     */
    private void tickHangingIdle(@Nullable LivingEntity target) {
        getNavigation().stop();
        if (!hasValidHangingAnchor() || hangingPosition == null) {
            // If the anchor block is gone, the timer is cut to 1. tickAction then finishes the
            // hang on this same tick and chains straight into the drop.
            actionTimer = Math.min(actionTimer, 1);
            return;
        }

        setNoGravity(true);
        setSprinting(false);
        setDeltaMovement(Vec3.ZERO);
        moveTo(hangingPosition.x, hangingPosition.y, hangingPosition.z, getYRot(), getXRot());
        if (target != null) {
            faceTarget(target);
        }

        // Spawns a small mist puff every 8 ticks.
        if (tickCount % 8 == 0) {
            spawnBloodMist(0.9D, 5);
        }
    }

    /**
     * For the first 10 ticks the boss sinks slowly at 0.02 per tick with gravity off. At elapsed
     * 11 it gets a shove toward the target, and from 16 through 49 it steers at 0.16 per tick
     * until within 2.8 blocks. The drop has no hit of its own.
     */
    private void tickHangingDrop(@Nullable LivingEntity target, int elapsed) {
        getNavigation().stop();
        setSprinting(false);

        if (elapsed < 10) {
            setNoGravity(true);
            setDeltaMovement(0.0D, -0.02D, 0.0D);
            return;
        }

        setNoGravity(false);
        if (target == null || !target.isAlive()) {
            return;
        }

        faceTarget(target);
        if (elapsed == 11) {
            leapToward(target, 0.36D, -0.04D);
            playSound(SoundEvents.BAT_TAKEOFF, 1.5F, 0.62F + random.nextFloat() * 0.1F);
        }

        if (elapsed > 15 && elapsed < HANGING_DROP_DURATION_TICKS - 4) {
            controlledAttackStep(target, 0.16D, 2.8D);
        }
    }

    /**
     * Gravity stays off for elapsed 0 to 15, which gives the flap its glide. The boss steers at
     * 0.24 per tick from 5 to 28, and the dive hit window runs from 18 to 33 with a bonus of 5, or
     * 19 damage at base attack.
     */
    private void tickHangingDropFlap(@Nullable LivingEntity target, int elapsed) {
        getNavigation().stop();
        setSprinting(false);
        setNoGravity(elapsed < 16);

        if (target == null || !target.isAlive()) {
            return;
        }

        faceTarget(target);
        if (elapsed == 4 || elapsed == 16) {
            playSound(SoundEvents.PHANTOM_FLAP, 1.4F, 0.82F + random.nextFloat() * 0.12F);
        }

        if (elapsed >= 5 && elapsed <= 28) {
            controlledAttackStep(target, 0.24D, 2.4D);
        }

        if (!actionHitApplied && elapsed >= 18 && elapsed <= 33) {
            if (hitFocusedTarget(target, 4.6D, 5.0F, 1.15D, true)) {
                actionHitApplied = true;
            }
        } else if (elapsed > 33) {
            actionHitApplied = true;
        }
    }

    /**
     * At elapsed 5 the boss slams down once, dealing 11 damage in a 5.2-block radius. No entity is
     * excluded, so the target is hit as well, and no health is drained.
     */
    private void tickHangingDropLand(int elapsed) {
        getNavigation().stop();
        setNoGravity(false);
        setSprinting(false);
        stopHorizontalMovement();

        if (!actionHitApplied && elapsed >= 5) {
            actionHitApplied = true;
            areaStrike(5.2D, 11.0F, 1.0D, null, false);
            spawnBloodMist(2.1D, 36);
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.7F, 0.65F);
        }
    }

    /**
     * The boss spins 42 degrees every tick, about six full turns over the 52-tick cast. The mist
     * grows with elapsed time: at elapsed 30 the spread is 0.85+0.75 = 1.6 and the count is 10+15
     * = 25.
     */
    private void tickBatSwarmCast(LivingEntity target, int elapsed) {
        getNavigation().stop();
        // From the vanish tick on, tickBatSwarm runs later in the same server tick and turns
        // no-gravity back on, so this line does not drop the hidden boss.
        setNoGravity(false);
        setSprinting(false);
        stopHorizontalMovement();

        if (!batSwarmCastTriggered && elapsed == 0) {
            playSound(SoundEvents.RAVAGER_ROAR, 1.4F, 0.55F + random.nextFloat() * 0.08F);
        }

        float spinYaw = getYRot() + 42.0F;
        setYRot(spinYaw);
        setYHeadRot(spinYaw);
        yBodyRot = spinYaw;

        if (elapsed % 2 == 0) {
            spawnBloodMist(0.85D + elapsed * 0.025D, 10 + elapsed / 2);
        }

        // The swarm begins at elapsed 32. The latch keeps the remaining cast ticks from starting
        // it again.
        if (!batSwarmCastTriggered && elapsed >= BAT_SWARM_VANISH_TICK) {
            batSwarmCastTriggered = true;
            beginBatSwarm(target);
        }
    }

    /**
     * The boss stands and aims for 34 ticks. Mist charges on elapsed 6, 9, 12 and 15, and a single
     * lance fires at 17.
     */
    private void tickBloodLance(LivingEntity target, int elapsed) {
        getNavigation().stop();
        setNoGravity(false);
        setSprinting(false);
        stopHorizontalMovement();
        faceTarget(target);

        if (elapsed >= 6 && elapsed < BLOOD_LANCE_FIRE_TICK && elapsed % 3 == 0) {
            spawnBloodMist(0.65D, 8);
        }

        if (!actionHitApplied && elapsed >= BLOOD_LANCE_FIRE_TICK) {
            actionHitApplied = true;
            spawnBloodLance(target);
        }
    }

    /**
     * Per-action state is reset before any follow-up starts. Gravity and physics are restored only
     * when no swarm is running, because the swarm still needs the boss to float and pass through
     * blocks.
     */
    private void finishAction() {
        int previous = getDraculaAction();
        setDraculaAction(ACTION_IDLE);
        actionDuration = 0;
        actionHitApplied = false;
        setSprinting(false);
        if (batSwarmTimer <= 0) {
            setNoGravity(false);
            noPhysics = false;
        }

        // The hang, the drop and the flap each chain straight into the next stage and return
        // early, so no recovery delay falls between the stages.
        if (previous == ACTION_HANGING_IDLE) {
            startAction(ACTION_HANGING_DROP, HANGING_DROP_DURATION_TICKS);
            return;
        }
        if (previous == ACTION_HANGING_DROP) {
            startAction(ACTION_HANGING_DROP_FLAP, HANGING_DROP_FLAP_DURATION_TICKS);
            return;
        }
        if (previous == ACTION_HANGING_DROP_FLAP) {
            startAction(ACTION_HANGING_DROP_LAND, HANGING_DROP_LAND_DURATION_TICKS);
            return;
        }

        LivingEntity target = getTarget();
        if (target != null && target.isAlive() && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))) {
            double distSq = horizDistSq(target);
            // After a first swipe the boss tries, in order, a second swipe if the target is within
            // focused reach (at least 4.4 blocks) and a leap if it is within 11 blocks, since 121
            // is 11 squared.
            if (previous == ACTION_SWIPE) {
                if (distSq <= focusedHitReachSq(target, 4.4D) && swipe2Cooldown <= 0) {
                    startSwipe2();
                    return;
                }
                if (distSq <= 121.0D && leapCooldown <= 0) {
                    startLeap();
                    return;
                }
            } else if (previous == ACTION_SWIPE_2) {
                if (distSq > attackReachSq(target)
                        && batSwarmCooldown <= 0
                        && hasLineOfSight(target)
                        && getCombatPhase() >= 1) {
                    startBatSwarm();
                    return;
                }
            }
        }

        // Only flinches skip the extra recovery, because being hit already kept the boss idle.
        if (previous != ACTION_FLINCH && previous != ACTION_FLINCH_HIT) {
            globalCooldown = Math.max(globalCooldown, GLOBAL_RECOVERY_TICKS);
        }
    }

    /**
     * A running bat swarm keeps him busy after its cast has ended, so he picks nothing while gone.
     */
    private boolean isBusy() {
        return actionTimer > 0 || batSwarmTimer > 0;
    }

    /**
     * Package-private so the combat goal can abort the current action. It leaves a running bat
     * swarm alone and clears the hanging spot, so a cancelled ambush cannot resume.
     */
    void cancelAction() {
        if (actionTimer <= 0) {
            return;
        }
        setDraculaAction(ACTION_IDLE);
        actionTimer = 0;
        actionDuration = 0;
        actionHitApplied = false;
        batSwarmCastTriggered = false;
        hangingAnchor = null;
        hangingPosition = null;
        setSprinting(false);
        if (batSwarmTimer <= 0) {
            setNoGravity(false);
            noPhysics = false;
        }
    }

    /**
     * Called when the goal stops, so the next engagement tries an opening ambush again and repaths
     * at once.
     */
    void resetCombatEngagement() {
        pathRecalcTimer = 0;
        didOpeningAmbush = false;
    }

    /**
     * The swipe, leap, swarm and lance set their cooldowns in their own start methods. Rage and
     * the ambush set theirs here instead.
     */
    private void startAction(int action, int duration) {
        setDraculaAction(action);
        // actionTimer must be set before beginHangingAmbush runs. Otherwise a failed anchor check
        // would call cancelAction, which does nothing when the timer is zero.
        actionTimer = duration;
        actionDuration = duration;
        actionHitApplied = false;
        batSwarmCastTriggered = false;
        getNavigation().stop();

        if (action == ACTION_RAGE) {
            rageCooldown = RAGE_COOLDOWN_TICKS;
            playSound(SoundEvents.RAVAGER_ROAR, 2.0F, 0.72F + random.nextFloat() * 0.08F);
        } else if (action == ACTION_HANGING_IDLE) {
            ambushCooldown = AMBUSH_COOLDOWN_TICKS;
            didOpeningAmbush = true;
            beginHangingAmbush();
        } else if (action == ACTION_HANGING_DROP) {
            hangingAnchor = null;
            hangingPosition = null;
        } else if (action == ACTION_HANGING_DROP_LAND) {
            setNoGravity(false);
        }
    }

    /**
     * Options are tried in a fixed order, and the first one that applies starts. Distances are
     * horizontal and squared: 121 is 11 blocks, 64 is 8, 49 is 7, 16 is 4, 25 is 5, 144 is 12 and
     * 100 is 10. For example, a target 13 blocks away has a squared distance of 169. If the boss
     * can see it and the swarm is ready, the swarm starts before anything else is considered.
     */
    private void chooseCombatAction(LivingEntity target) {
        if (globalCooldown > 0) {
            chaseOrHold(target);
            return;
        }

        double distSq = horizDistSq(target);
        int phase = getCombatPhase();
        // The target counts as kiting only when it moves away and is more than 7 blocks off.
        boolean targetKiting = isTargetMovingAway(target) && distSq > 49.0D;

        if ((distSq > 121.0D || targetKiting)
                && batSwarmCooldown <= 0
                && hasLineOfSight(target)) {
            startBatSwarm();
            return;
        }

        // The lance needs more than 8 blocks and line of sight. It then fires for certain if the
        // target is kiting or beyond 15 blocks, and otherwise by chance: 1 in 3 in phase 0 and 1
        // in 2 later.
        if (distSq > 64.0D
                && bloodLanceCooldown <= 0
                && hasLineOfSight(target)
                && (targetKiting || distSq > 225.0D || random.nextInt(phase >= 1 ? 2 : 3) == 0)) {
            startBloodLance();
            return;
        }

        // The first ambush of an engagement needs no line of sight, only a distance of more than 4
        // blocks.
        if (!didOpeningAmbush && ambushCooldown <= 0 && distSq > 16.0D) {
            if (startAmbush(target)) {
                return;
            }
        }

        if (phase >= 1
                && ambushCooldown <= 0
                && distSq >= 25.0D
                && hasLineOfSight(target)
                && random.nextInt(4) == 0) {
            if (startAmbush(target)) {
                return;
            }
        }

        if (distSq > 144.0D && ambushCooldown <= 0 && hasLineOfSight(target)) {
            if (startAmbush(target)) {
                return;
            }
        }

        // The announcement rage waits for the rage cooldown. Until it fires, announcedPhase stays
        // behind the real phase, so the check repeats.
        if (phase > announcedPhase && rageCooldown <= 0) {
            announcedPhase = phase;
            startRage();
            return;
        }

        // In melee reach there is a 1-in-12 rage. Otherwise the primary swipe wins a coin flip
        // when ready, then the second swipe, then the primary swipe again. If neither swipe is
        // ready, the boss holds its ground.
        if (distSq <= attackReachSq(target)) {
            if (rageCooldown <= 0 && random.nextInt(12) == 0) {
                startRage();
                return;
            }
            if (swipeCooldown <= 0 && random.nextInt(2) == 0) {
                startSwipe();
            } else if (swipe2Cooldown <= 0) {
                startSwipe2();
            } else if (swipeCooldown <= 0) {
                startSwipe();
            } else {
                chaseOrHold(target);
            }
            return;
        }

        if (distSq <= 100.0D && leapCooldown <= 0 && hasLineOfSight(target)) {
            startLeap();
            return;
        }

        chaseTarget(target);
    }

    /**
     * These wrappers set their cooldown first and then start the action, so the cooldown runs
     * during the action itself.
     */
    private void startSwipe() {
        swipeCooldown = SWIPE_COOLDOWN_TICKS;
        startAction(ACTION_SWIPE, SWIPE_DURATION_TICKS);
    }

    private void startSwipe2() {
        swipe2Cooldown = SWIPE_2_COOLDOWN_TICKS;
        startAction(ACTION_SWIPE_2, SWIPE_2_DURATION_TICKS);
    }

    private void startLeap() {
        leapCooldown = LEAP_COOLDOWN_TICKS;
        startAction(ACTION_LEAP, LEAP_DURATION_TICKS);
    }

    private void startRage() {
        startAction(ACTION_RAGE, RAGE_DURATION_TICKS);
    }

    private void startBatSwarm() {
        batSwarmCooldown = BAT_SWARM_COOLDOWN_TICKS;
        startAction(ACTION_BAT_SWARM, BAT_SWARM_CAST_DURATION_TICKS);
    }

    private void startBloodLance() {
        bloodLanceCooldown = BLOOD_LANCE_COOLDOWN_TICKS;
        startAction(ACTION_BLOOD_LANCE, BLOOD_LANCE_DURATION_TICKS);
    }

    /**
     * A failed search sets the ambush cooldown to 60 ticks, so the 1521-block scan does not repeat
     * every tick. On success the spot must be stored before startAction, because
     * beginHangingAmbush reads it.
     */
    private boolean startAmbush(LivingEntity target) {
        HangingSpot spot = findHangingSpot(target);
        if (spot == null) {
            ambushCooldown = HANGING_FAILED_RETRY_TICKS;
            return false;
        }

        hangingAnchor = spot.anchor();
        hangingPosition = spot.position();
        startAction(ACTION_HANGING_IDLE, HANGING_IDLE_DURATION_TICKS);
        return true;
    }

    /**
     * Inside melee reach the boss stops and waits instead of pushing into the target.
     */
    private void chaseOrHold(LivingEntity target) {
        if (horizDistSq(target) > attackReachSq(target)) {
            chaseTarget(target);
        } else {
            getNavigation().stop();
            setSprinting(false);
        }
    }

    /**
     * The boss sprints beyond 7 blocks, and always from phase 1 on. With line of sight and out of
     * reach it skips pathfinding and steers straight at the target. The speed is 0.34, or 0.43 in
     * phase 1 and later, plus 0.08 if the target is fleeing and 0.05 beyond 14 blocks. A fleeing
     * target far away in phase 1 gives 0.56 blocks per tick.
     */
    private void chaseTarget(LivingEntity target) {
        setNoGravity(false);
        double distSq = horizDistSq(target);
        int phase = getCombatPhase();
        setSprinting(distSq > 49.0D || phase >= 1);
        if (hasLineOfSight(target) && distSq > attackReachSq(target)) {
            getNavigation().stop();
            double directSpeed = phase >= 1 ? 0.43D : 0.34D;
            if (isTargetMovingAway(target)) {
                directSpeed += 0.08D;
            }
            if (distSq > 196.0D) {
                directSpeed += 0.05D;
            }
            controlledAttackStep(target, directSpeed, 2.35D);
            // After direct steering, the pathfinder waits 3 ticks before its first repath once
            // sight is lost.
            pathRecalcTimer = 3;
            return;
        }

        // Without line of sight the boss pathfinds with a speed modifier of 1.02, or 1.20 in phase
        // 1 and later, plus 0.12 if the target flees. It repaths at most every 5 ticks.
        double speed = phase >= 1 ? 1.20D : 1.02D;
        if (isTargetMovingAway(target)) {
            speed += 0.12D;
        }
        if (pathRecalcTimer <= 0) {
            getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), speed);
            pathRecalcTimer = 5;
        }
    }

    /**
     * The anchor is checked again before the teleport. On failure the boss cancels the hang it has
     * just started instead of floating in the open.
     */
    private void beginHangingAmbush() {
        if (hangingPosition == null || !hasValidHangingAnchor()) {
            cancelAction();
            return;
        }

        setNoGravity(true);
        setSprinting(false);
        setDeltaMovement(Vec3.ZERO);
        moveTo(hangingPosition.x, hangingPosition.y, hangingPosition.z, getYRot(), getXRot());
        playSound(SoundEvents.BAT_TAKEOFF, 1.7F, 0.55F + random.nextFloat() * 0.08F);
        spawnBloodMist(1.2D, 18);
    }

    /**
     * Candidates must lie inside the world border, have a valid anchor, keep the boss's feet more
     * than 1.1 above the target's feet and leave room for its bounding box. The score favours
     * closeness to the target. A spot 5 blocks from the target and 10 from the boss scores 25*0.7
     * + 100*0.3 = 47.5. Because the comparison is strict, ties keep the first spot found, which is
     * the lowest layer searched first.
     */
    private @Nullable HangingSpot findHangingSpot(LivingEntity target) {
        BlockPos base = target.blockPosition();
        HangingSpot best = null;
        double bestScore = Double.MAX_VALUE;

        for (int dy = HANGING_MIN_HEIGHT; dy <= HANGING_MAX_HEIGHT; dy++) {
            for (int dx = -HANGING_SEARCH_RADIUS; dx <= HANGING_SEARCH_RADIUS; dx++) {
                for (int dz = -HANGING_SEARCH_RADIUS; dz <= HANGING_SEARCH_RADIUS; dz++) {
                    BlockPos anchor = base.offset(dx, dy, dz);
                    if (!level().getWorldBorder().isWithinBounds(anchor) || !isValidHangingAnchor(anchor)) {
                        continue;
                    }

                    Vec3 position = hangingPositionBelow(anchor);
                    if (position.y <= target.getY() + 1.1D || !canFitAt(position)) {
                        continue;
                    }

                    double score = position.distanceToSqr(target.position()) * 0.7D
                            + position.distanceToSqr(position()) * 0.3D;
                    if (score < bestScore) {
                        bestScore = score;
                        best = new HangingSpot(anchor.immutable(), position);
                    }
                }
            }
        }

        return best;
    }

    /**
     * Air never counts. Logs and leaves always qualify, and any other block needs a sturdy bottom
     * face.
     */
    private boolean isValidHangingAnchor(BlockPos anchor) {
        BlockState state = level().getBlockState(anchor);
        if (state.isAir()) {
            return false;
        }
        return state.is(BlockTags.LOGS)
                || state.is(BlockTags.LEAVES)
                || state.isFaceSturdy(level(), anchor, Direction.DOWN);
    }

    private boolean hasValidHangingAnchor() {
        return hangingAnchor != null && isValidHangingAnchor(hangingAnchor);
    }

    /**
     * The boss is centred under the block with the top of its box 0.08 below the block's
     * underside.
     */
    private Vec3 hangingPositionBelow(BlockPos anchor) {
        return new Vec3(anchor.getX() + 0.5D, anchor.getY() - getBbHeight() - 0.08D, anchor.getZ() + 0.5D);
    }

    /**
     * The boss's current box is shifted to the candidate position and tested against the level's
     * collision check.
     */
    private boolean canFitAt(Vec3 position) {
        Vec3 offset = position.subtract(position());
        AABB movedBox = getBoundingBox().move(offset);
        return level().noCollision(this, movedBox);
    }

    /**
     * The return position is the spot where the boss vanished. It stays pinned there while hidden,
     * and up to 14 bats appear around the target.
     */
    private void beginBatSwarm(LivingEntity target) {
        batSwarmTimer = BAT_SWARM_DURATION_TICKS;
        batSwarmTargetId = target.getUUID();
        batSwarmReturnPosition = position();
        setInvisible(true);
        setInvulnerable(true);
        setNoGravity(true);
        noPhysics = true;
        stopHorizontalMovement();
        spawnBloodMist(2.8D, 80);

        playSound(SoundEvents.BAT_TAKEOFF, 2.0F, 0.45F + random.nextFloat() * 0.08F);
        playSound(SoundEvents.PHANTOM_FLAP, 1.7F, 0.65F + random.nextFloat() * 0.08F);
        spawnBatSwarm(target, BAT_SWARM_DESIRED_BATS);
    }

    /**
     * Runs once per server tick while the swarm lasts. The flags are set again every tick, and the
     * boss is moved back to the pin point each time.
     */
    private void tickBatSwarm() {
        LivingEntity target = getBatSwarmTarget();
        if (target == null || !target.isAlive()) {
            endBatSwarm(null);
            return;
        }

        setTarget(target);
        setInvisible(true);
        setInvulnerable(true);
        setNoGravity(true);
        noPhysics = true;
        setDeltaMovement(Vec3.ZERO);
        if (batSwarmReturnPosition != null) {
            moveTo(batSwarmReturnPosition.x, batSwarmReturnPosition.y, batSwarmReturnPosition.z, getYRot(), getXRot());
        }

        List<Bat> bats = getBatSwarmBats(target);
        // Every 30 ticks, if fewer than 8 bats remain, the swarm refills to 14. With 5 alive, 9
        // more spawn.
        if (bats.size() < BAT_SWARM_MIN_BATS && batSwarmTimer % 30 == 0) {
            spawnBatSwarm(target, BAT_SWARM_DESIRED_BATS - bats.size());
            bats = getBatSwarmBats(target);
        }

        guideBatSwarm(target, bats);
        // The swarm bites every 20 ticks and leaves a cloud every 6. The timer drops after both
        // checks, and the swarm ends when it reaches zero.
        if (batSwarmTimer % BAT_SWARM_DAMAGE_INTERVAL_TICKS == 0) {
            strikeWithBatSwarm(target, bats);
        }
        if (batSwarmTimer % 6 == 0) {
            spawnBatSwarmCloud(target);
        }

        batSwarmTimer--;
        if (batSwarmTimer <= 0) {
            endBatSwarm(target);
        }
    }

    /**
     * Prefers the current target, and falls back to the UUID saved when the swarm began, for
     * example after a reload. Creative and spectator players are refused either way.
     */
    private @Nullable LivingEntity getBatSwarmTarget() {
        LivingEntity target = getTarget();
        if (target != null && target.isAlive() && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))) {
            return target;
        }
        if (batSwarmTargetId != null && level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(batSwarmTargetId);
            if (entity instanceof LivingEntity living && living.isAlive()
                    && !(living instanceof Player livingPlayer && (livingPlayer.isCreative() || livingPlayer.isSpectator()))) {
                return living;
            }
        }
        return null;
    }

    /**
     * Bats spawn on a ring 1.2 to 4.4 blocks around a point at 65% of the target's height, 0.6 to
     * 2.8 blocks above that point. They are marked persistent so they are not despawned, and
     * endBatSwarm or remove deletes them.
     */
    private void spawnBatSwarm(LivingEntity target, int count) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        String ownerTag = batSwarmOwnerTag();

        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.65D, 0.0D);
        for (int i = 0; i < count; i++) {
            Bat bat = EntityType.BAT.create(serverLevel);
            if (bat == null) {
                continue;
            }

            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = 1.2D + random.nextDouble() * 3.2D;
            double yOffset = 0.6D + random.nextDouble() * 2.2D;
            bat.moveTo(center.x + Math.cos(angle) * radius,
                    center.y + yOffset,
                    center.z + Math.sin(angle) * radius,
                    random.nextFloat() * 360.0F,
                    0.0F);
            bat.setPersistenceRequired();
            bat.addTag(BAT_SWARM_TAG);
            bat.addTag(ownerTag);
            serverLevel.addFreshEntity(bat);
        }
    }

    private List<Bat> getBatSwarmBats(LivingEntity target) {
        String ownerTag = batSwarmOwnerTag();
        // Bats are searched within 96 blocks of the target, so strays farther out are neither
        // guided nor counted.
        return level().getEntitiesOfClass(Bat.class, target.getBoundingBox().inflate(96.0D),
                bat -> bat.isAlive()
                        && bat.getTags().contains(BAT_SWARM_TAG)
                        && bat.getTags().contains(ownerTag));
    }

    /**
     * Each bat aims at a jittered point near the target's eyes. Its new velocity is 35% of its old
     * one plus a pull of 0.24 to 0.32 toward that point.
     */
    private void guideBatSwarm(LivingEntity target, List<Bat> bats) {
        Vec3 targetCenter = target.getEyePosition().add(0.0D, -0.15D, 0.0D);
        for (Bat bat : bats) {
            Vec3 offset = new Vec3((random.nextDouble() - 0.5D) * 2.2D,
                    (random.nextDouble() - 0.25D) * 1.4D,
                    (random.nextDouble() - 0.5D) * 2.2D);
            Vec3 desired = targetCenter.add(offset).subtract(bat.position());
            // A bat more than 32 blocks from its aim point, since 1024 is 32 squared, is
            // teleported onto the target instead of flying back.
            if (desired.lengthSqr() > 1024.0D) {
                bat.moveTo(target.getX(),
                        target.getY() + target.getBbHeight() * 0.8D,
                        target.getZ(),
                        random.nextFloat() * 360.0F,
                        0.0F);
                continue;
            }
            if (desired.lengthSqr() < 0.0001D) {
                continue;
            }

            Vec3 current = bat.getDeltaMovement();
            Vec3 pull = desired.normalize().scale(0.24D + random.nextDouble() * 0.08D);
            bat.setDeltaMovement(current.scale(0.35D).add(pull));
            bat.setNoGravity(true);
        }
    }

    /**
     * Only bats within 4.5 blocks count, since 20.25 is 4.5 squared. Damage is 2 plus 0.45 per
     * bat, capped at 7: 8 bats deal 5.6, and 12 or more deal 7. A successful bite also slows and
     * weakens the target and heals the boss by 1.5.
     */
    private void strikeWithBatSwarm(LivingEntity target, List<Bat> bats) {
        int nearbyBats = 0;
        for (Bat bat : bats) {
            if (bat.distanceToSqr(target) <= 20.25D) {
                nearbyBats++;
            }
        }

        if (nearbyBats <= 0) {
            return;
        }

        float damage = Math.min(7.0F, 2.0F + nearbyBats * 0.45F);
        if (dealBossHit(target, damage)) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 0, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 65, 0, false, true));
            heal(1.5F);
            spawnDrainParticles(target);
            playSound(SoundEvents.BAT_HURT, 1.0F, 0.75F + random.nextFloat() * 0.2F);
        }
    }

    private void spawnBatSwarmCloud(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                target.getX(), target.getY() + target.getBbHeight() * 0.65D, target.getZ(),
                6, target.getBbWidth() * 0.9D, target.getBbHeight() * 0.35D, target.getBbWidth() * 0.9D, 0.01D);
        serverLevel.sendParticles(ParticleTypes.WITCH,
                target.getX(), target.getY() + target.getBbHeight() * 0.75D, target.getZ(),
                4, target.getBbWidth() * 0.75D, target.getBbHeight() * 0.30D, target.getBbWidth() * 0.75D, 0.01D);
    }

    /**
     * The bats are cleared first, while the target is still resolvable, so the search area can
     * include the target. The boss reappears at its pin point if there is room, otherwise on the
     * target, and otherwise stays where it is.
     */
    private void endBatSwarm(@Nullable LivingEntity target) {
        clearBatSwarm();
        batSwarmTimer = 0;
        batSwarmTargetId = null;
        Vec3 returnPosition = batSwarmReturnPosition;
        batSwarmReturnPosition = null;
        if (returnPosition != null && canFitAt(returnPosition)) {
            moveTo(returnPosition.x, returnPosition.y, returnPosition.z, getYRot(), getXRot());
        } else if (target != null) {
            moveTo(target.getX(), target.getY(), target.getZ(), getYRot(), getXRot());
        }
        setInvisible(false);
        setInvulnerable(false);
        setNoGravity(false);
        noPhysics = false;
        spawnBloodMist(2.0D, 42);
        playSound(SoundEvents.BAT_TAKEOFF, 1.6F, 0.62F + random.nextFloat() * 0.1F);
    }

    private void clearBatSwarm() {
        LivingEntity target = getBatSwarmTarget();
        String ownerTag = batSwarmOwnerTag();
        // The search covers 128 blocks around the boss, and the box is widened by minmax to also
        // cover 128 blocks around the target. Bats are discarded whether alive or not.
        AABB area = this.getBoundingBox().inflate(128.0D);
        if (target != null) {
            area = area.minmax(target.getBoundingBox().inflate(128.0D));
        }

        List<Bat> bats = level().getEntitiesOfClass(Bat.class, area,
                swarmBat -> swarmBat.getTags().contains(BAT_SWARM_TAG) && swarmBat.getTags().contains(ownerTag));
        for (Bat bat : bats) {
            bat.discard();
        }
    }

    private String batSwarmOwnerTag() {
        // Unique per boss because it embeds the entity UUID.
        return BAT_SWARM_OWNER_TAG_PREFIX + getUUID();
    }

    /**
     * The shot starts 1.6 blocks ahead of the boss's eyes and aims just below the target's eyes.
     * As the phase rises, the first shootArc value grows (0.86, 0.94, 1.02) and the second shrinks
     * (0.044, 0.038, 0.034).
     */
    private void spawnBloodLance(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 start = getEyePosition().add(getLookAngle().scale(1.6D)).add(0.0D, -0.25D, 0.0D);
        Vec3 aim = target.getEyePosition().add(0.0D, -0.15D, 0.0D);
        int phase = getCombatPhase();
        DraculaBloodProjectileEntity projectile = new DraculaBloodProjectileEntity(ModEntities.DRACULA_BLOOD_PROJECTILE.get(), level());
        projectile.setOwner(this);
        projectile.setPos(start.x, start.y, start.z);
        projectile.shootArc(aim,
                phase >= 2 ? 1.02D : phase >= 1 ? 0.94D : 0.86D,
                phase >= 2 ? 0.034D : phase >= 1 ? 0.038D : 0.044D);
        level().addFreshEntity(projectile);

        playSound(SoundEvents.BAT_TAKEOFF, 1.35F, 0.55F + random.nextFloat() * 0.1F);
        serverLevel.sendParticles(ParticleTypes.WITCH, start.x, start.y, start.z, 16, 0.18D, 0.12D, 0.18D, 0.04D);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, start.x, start.y, start.z, 10, 0.20D, 0.10D, 0.20D, 0.02D);
    }

    /**
     * The target must move horizontally at a squared speed of at least 0.012, about 0.11 blocks
     * per tick. Its direction must also form a cosine above 0.28 with the line from the boss to
     * the target, which is within about 74 degrees of straight away.
     */
    private boolean isTargetMovingAway(LivingEntity target) {
        Vec3 movement = target.getDeltaMovement();
        Vec3 horizontalMovement = new Vec3(movement.x, 0.0D, movement.z);
        if (horizontalMovement.lengthSqr() < 0.012D) {
            return false;
        }

        Vec3 away = target.position().subtract(position());
        Vec3 horizontalAway = new Vec3(away.x, 0.0D, away.z);
        return horizontalAway.lengthSqr() >= 0.0001D
                && horizontalMovement.normalize().dot(horizontalAway.normalize()) > 0.28D;
    }

    /**
     * Minecraft yaw 0 faces +Z, so the atan2 angle is shifted by -90. A target due +X gives atan2
     * of 0 and a yaw of -90. Under 0.1 blocks apart the facing is left unchanged to avoid jitter.
     */
    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        if (dx * dx + dz * dz < 0.01D) {
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0F / Math.PI)) - 90.0F;
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
    }

    /**
     * Horizontal velocity is replaced outright while vertical velocity is kept, so gravity and
     * leaps still act. Inside the stop distance the boss brakes instead of overshooting.
     */
    private void controlledAttackStep(LivingEntity target, double speed, double stopDistance) {
        if (target == null || !target.isAlive()) {
            stopHorizontalMovement();
            return;
        }

        Vec3 delta = target.position().subtract(position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() <= stopDistance * stopDistance || flat.lengthSqr() < 0.0001D) {
            stopHorizontalMovement();
            return;
        }

        Vec3 direction = flat.normalize();
        Vec3 movement = getDeltaMovement();
        setDeltaMovement(direction.x * speed, movement.y, direction.z * speed);
    }

    private void stopHorizontalMovement() {
        Vec3 movement = getDeltaMovement();
        setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    /**
     * Adds the impulse to the current velocity instead of replacing it. If the target stands
     * exactly above or below, nothing happens.
     */
    private void leapToward(LivingEntity target, double horizontalImpulse, double verticalImpulse) {
        if (target == null || !target.isAlive()) {
            return;
        }

        Vec3 delta = target.position().subtract(position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() < 0.0001D) {
            return;
        }

        Vec3 direction = flat.normalize();
        setDeltaMovement(getDeltaMovement().add(direction.x * horizontalImpulse, verticalImpulse, direction.z * horizontalImpulse));
    }

    /**
     * Reach is horizontal, using the larger of the given radius and the body-aware reach, and the
     * height difference must be at most 6 blocks. A landed hit knocks the target back, weakens it
     * for 70 ticks and, when asked, heals the boss by 3, 4.5 or 6 depending on the phase.
     */
    private boolean hitFocusedTarget(LivingEntity target, double radius, float bonusDamage, double knockback, boolean drain) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (horizDistSq(target) > focusedHitReachSq(target, radius)) {
            return false;
        }
        if (Math.abs(getY() - target.getY()) > 6.0D) {
            return false;
        }

        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + bonusDamage;
        boolean hurt = dealBossHit(target, damage);
        if (hurt) {
            target.knockback(knockback, getX() - target.getX(), getZ() - target.getZ());
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 70, 0, false, true));
            if (drain) {
                heal(phaseDrainAmount());
                spawnDrainParticles(target);
            }
        }
        return hurt;
    }

    /**
     * Clearing the hurt cooldown lets boss hits and swarm bites land back to back. Bleeding is
     * applied only when the damage went through.
     */
    private boolean dealBossHit(LivingEntity target, float damage) {
        target.invulnerableTime = 0;
        boolean hurt = target.hurt(level().damageSources().mobAttack(this), damage);
        if (hurt) {
            applyBleeding(target);
        }
        return hurt;
    }

    /**
     * The box query is only a coarse filter. Each victim must also be within the true 3D radius of
     * the boss's feet and pass isValidVictim. Each victim hit adds Slowness II for 50 ticks and,
     * with drain on, heals the boss by 2.
     */
    private void areaStrike(double radius, float damage, double knockback, @Nullable LivingEntity exclude, boolean drain) {
        List<LivingEntity> victims = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius));
        for (LivingEntity victim : victims) {
            if (victim == exclude || !isValidVictim(victim) || !isWithinEffectRadius(victim, radius)) {
                continue;
            }
            if (dealBossHit(victim, damage)) {
                victim.knockback(knockback, getX() - victim.getX(), getZ() - victim.getZ());
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1, false, true));
                if (drain) {
                    heal(2.0F);
                    spawnDrainParticles(victim);
                }
            }
        }
    }

    /**
     * Deals a fixed 7 damage, knockback, Blindness for 70 ticks and Slowness II for 80 ticks to
     * every valid victim in the radius.
     */
    private void ragePulse(double radius) {
        List<LivingEntity> victims = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius));
        for (LivingEntity victim : victims) {
            if (!isValidVictim(victim) || !isWithinEffectRadius(victim, radius)) {
                continue;
            }
            if (dealBossHit(victim, 7.0F)) {
                victim.knockback(1.05D, getX() - victim.getX(), getZ() - victim.getZ());
                victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 70, 0, false, true));
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, false, true));
            }
        }
    }

    /**
     * Smoke is a third of the count but at least 4, so 24 witch particles come with 8 smoke and 5
     * witch particles come with 4 smoke.
     */
    private void spawnBloodMist(double spread, int count) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(ParticleTypes.WITCH,
                getX(), getY() + getBbHeight() * 0.55D, getZ(),
                count, spread, getBbHeight() * 0.18D, spread, 0.02D);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                getX(), getY() + getBbHeight() * 0.45D, getZ(),
                Math.max(4, count / 3), spread * 0.75D, getBbHeight() * 0.12D, spread * 0.75D, 0.01D);
    }

    private void spawnBleedingParticles(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                target.getX(), target.getY() + target.getBbHeight() * 0.60D, target.getZ(),
                6, target.getBbWidth() * 0.35D, target.getBbHeight() * 0.18D, target.getBbWidth() * 0.35D, 0.02D);
        serverLevel.sendParticles(ParticleTypes.WITCH,
                target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(),
                4, target.getBbWidth() * 0.25D, target.getBbHeight() * 0.15D, target.getBbWidth() * 0.25D, 0.01D);
    }

    private void spawnDrainParticles(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                target.getX(), target.getY() + target.getBbHeight() * 0.60D, target.getZ(),
                5, target.getBbWidth() * 0.35D, target.getBbHeight() * 0.25D, target.getBbWidth() * 0.35D, 0.02D);
        serverLevel.sendParticles(ParticleTypes.HEART,
                getX(), getY() + getBbHeight() * 0.75D, getZ(),
                2, getBbWidth() * 0.18D, getBbHeight() * 0.10D, getBbWidth() * 0.18D, 0.01D);
    }

    /**
     * These three bats carry no swarm tags, so getBatSwarmBats and clearBatSwarm never touch them.
     */
    private void spawnBats() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            Bat bat = EntityType.BAT.create(serverLevel);
            if (bat == null) {
                continue;
            }

            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = 1.5D + random.nextDouble() * 1.8D;
            bat.moveTo(
                    getX() + Math.cos(angle) * radius,
                    getY() + 1.6D + random.nextDouble() * 1.1D,
                    getZ() + Math.sin(angle) * radius,
                    random.nextFloat() * 360.0F,
                    0.0F
            );
            bat.setPersistenceRequired();
            serverLevel.addFreshEntity(bat);
        }
    }

    /**
     * The boss hurts nothing in an area while it has no target. With a target, only that target
     * and players qualify, so other mobs caught in a blast are spared.
     */
    private boolean isValidVictim(LivingEntity victim) {
        if (victim == this || !victim.isAlive() || victim.isAlliedTo(this)) {
            return false;
        }
        if (victim instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        LivingEntity currentTarget = getTarget();
        return currentTarget != null && (victim == currentTarget || victim instanceof Player);
    }

    private boolean isWithinEffectRadius(LivingEntity victim, double radius) {
        return victim.distanceToSqr(getX(), getY(), getZ()) <= radius * radius;
    }

    /**
     * With 400 maximum health, phase 2 starts below 136 and phase 1 below 268. A maximum of zero
     * or less is treated as full health.
     */
    private int getCombatPhase() {
        float healthPct = getMaxHealth() <= 0.0F ? 1.0F : getHealth() / getMaxHealth();
        if (healthPct < 0.34F) {
            return 2;
        }
        if (healthPct < 0.67F) {
            return 1;
        }
        return 0;
    }

    private float phaseDrainAmount() {
        return switch (getCombatPhase()) {
            case 1 -> 4.5F;
            case 2 -> 6.0F;
            default -> 3.0F;
        };
    }

    /**
     * Melee reach is half the boss's width, plus the target's full width, plus 1.45. For a boss
     * 1.0 wide and a player 0.6 wide that is 2.55 blocks, or 6.5025 squared.
     */
    private double attackReachSq(LivingEntity target) {
        double reach = getBbWidth() * 0.5D + target.getBbWidth() + 1.45D;
        return reach * reach;
    }

    /**
     * The larger of the attack radius and a tighter body-based reach. With the same widths the
     * body reach is 1.85, so a radius of 3.9 wins and gives 15.21.
     */
    private double focusedHitReachSq(LivingEntity target, double radius) {
        double bodyAwareRadius = getBbWidth() * 0.5D + target.getBbWidth() + 0.75D;
        double reach = Math.max(radius, bodyAwareRadius);
        return reach * reach;
    }

    /**
     * Ignores height, so a target on a ledge still counts as close.
     */
    private double horizDistSq(LivingEntity target) {
        double dx = getX() - target.getX();
        double dz = getZ() - target.getZ();
        return dx * dx + dz * dz;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BAT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.BAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends between clips over 2 ticks.
        controllers.add(new AnimationController<>(this, "dracula_controller", 2, this::animPredicate));
    }

    private <T extends GeoAnimatable> PlayState animPredicate(AnimationState<T> state) {
        // Death is checked before the synced action, so a death during an attack shows the death
        // clip.
        if (isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }

        return switch (getDraculaAction()) {
            case ACTION_SWIPE -> state.setAndContinue(ANIM_SWIPE);
            case ACTION_SWIPE_2 -> state.setAndContinue(ANIM_SWIPE_2);
            case ACTION_LEAP -> state.setAndContinue(ANIM_LEAP);
            case ACTION_RAGE -> state.setAndContinue(ANIM_RAGE);
            case ACTION_FLINCH -> state.setAndContinue(ANIM_FLINCH);
            case ACTION_FLINCH_HIT -> state.setAndContinue(ANIM_FLINCH_HIT);
            case ACTION_HANGING_IDLE -> state.setAndContinue(ANIM_HANGING_IDLE);
            case ACTION_HANGING_DROP -> state.setAndContinue(ANIM_HANGING_DROP);
            case ACTION_HANGING_DROP_FLAP -> state.setAndContinue(ANIM_HANGING_DROP_FLAP);
            case ACTION_HANGING_DROP_LAND -> state.setAndContinue(ANIM_HANGING_DROP_LAND);
            case ACTION_BAT_SWARM -> state.setAndContinue(ANIM_BAT_SWARM);
            case ACTION_BLOOD_LANCE -> state.setAndContinue(ANIM_BLOOD_LANCE);
            // When idle, a horizontal speed above 0.025 per tick switches from the idle loop to
            // the walk loop.
            default -> getDeltaMovement().horizontalDistance() > 0.025D
                    ? state.setAndContinue(ANIM_WALK)
                    : state.setAndContinue(ANIM_IDLE);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animCache;
    }

    /**
     * Holds the combat AI slot for as long as the target is a living, non-creative, non-spectator
     * entity. When that stops being true, stop() cancels any action and resets the engagement.
     */
    private static final class DraculaCombatGoal extends Goal {
        private final DraculaEntity boss;

        DraculaCombatGoal(DraculaEntity boss) {
            this.boss = boss;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = boss.getTarget();
            return target != null
                    && target.isAlive()
                    && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = boss.getTarget();
            return target != null
                    && target.isAlive()
                    && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        @Override
        public void stop() {
            boss.setSprinting(false);
            boss.getNavigation().stop();
            boss.cancelAction();
            boss.resetCombatEngagement();
        }

        @Override
        public void tick() {
            LivingEntity target = boss.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }

            boss.getLookControl().setLookAt(target, 28.0F, 28.0F);
            // Action choice runs only while nothing is busy, so a running action or swarm is never
            // replaced from here.
            if (!boss.isBusy()) {
                boss.chooseCombatAction(target);
            }
        }
    }

    /**
     * Mutable countdowns that tickBleeding edits in place.
     */
    private static final class BleedState {
        private int ticksRemaining;
        private int damageTimer;

        private BleedState(int ticksRemaining, int damageTimer) {
            this.ticksRemaining = ticksRemaining;
            this.damageTimer = damageTimer;
        }
    }

    /**
     * Pairs the anchor block with the feet position computed below it.
     */
    private record HangingSpot(BlockPos anchor, Vec3 position) {
    }
}
