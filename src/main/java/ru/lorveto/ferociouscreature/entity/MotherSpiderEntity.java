/*
 * Runs a server-side boss mob as a timed state machine of melee, spit, grapple, web and web-pull
 * attacks, with tagged cave spider minions and GeckoLib animations. A combat goal calls
 * chooseCombatAction whenever no action is running. That method picks an action from the
 * horizontal distance to the target, per-action cooldowns and random rolls, and starts it through
 * startAction. Each server tick, tick counts down the cooldowns, steers or absorbs minions, and
 * advances the running action through tickAction, which hands the elapsed tick count to one
 * per-action method. The fields actionTimer, actionHitApplied, currentPullAnchor and
 * grappleHoldTicks are shared by every action and are reset by startAction, finishAction and
 * cancelAction. The action id and the grapple-hold flag are synced so the client-side animation
 * predicate can pick clips.
 */
package ru.lorveto.ferociouscreature.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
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
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import ru.lorveto.ferociouscreature.registry.ModEntities;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MotherSpiderEntity extends PathfinderMob implements GeoEntity {

    /**
     * Action ids stored in DATA_ACTION and matched by both tickAction and animPredicate.
     * ACTION_IDLE means no action is running, so the animation falls back to walk or idle. The web
     * pull has no clip of its own and plays the spit clip.
     */
    private static final int ACTION_IDLE = 0;
    private static final int ACTION_BITE = 1;
    private static final int ACTION_CLAW = 2;
    private static final int ACTION_SPIT = 3;
    private static final int ACTION_GRAPPLE = 4;
    private static final int ACTION_WEB = 5;
    private static final int ACTION_STUN_HIT = 6;
    private static final int ACTION_WEB_PULL = 7;

    /**
     * Cooldowns in ticks. The matching start method sets each one, and tickCooldowns lowers each
     * by one per server tick down to zero. An action is chosen only when its cooldown is zero. The
     * global recovery blocks every choice, and while it runs chooseCombatAction only chases or
     * holds. The summon cooldown of 2400 ticks is two minutes at the usual 20 ticks per second,
     * and it is checked only when a web attack fires.
     */
    private static final int BITE_COOLDOWN_TICKS = 30;
    private static final int CLAW_COOLDOWN_TICKS = 46;
    private static final int SPIT_COOLDOWN_TICKS = 72;
    private static final int GRAPPLE_COOLDOWN_TICKS = 120;
    private static final int WEB_COOLDOWN_TICKS = 110;
    private static final int WEB_PULL_COOLDOWN_TICKS = 150;
    private static final int MINION_SUMMON_COOLDOWN_TICKS = 2400;
    private static final int GLOBAL_RECOVERY_TICKS = 10;
    /**
     * Poison length in ticks for each landed focused hit. The heal amount is given per absorbed
     * minion.
     */
    private static final int DIRECT_POISON_TICKS = 60;
    private static final float MINION_HEAL_AMOUNT = 8.0F;
    /**
     * Every summoned minion carries both tags. The owner tag adds this boss's UUID, so tickMinions
     * steers and absorbs only its own spiders even when several bosses are near.
     */
    private static final String MINION_TAG = "ferocious_mother_spider_minion";
    private static final String MINION_OWNER_TAG_PREFIX = "ferocious_mother_spider_owner_";

    /**
     * Total length of each action. startAction copies it into both actionTimer and actionDuration,
     * so elapsed runs from 0 to duration-1, and every hit window in the tick methods must fit in
     * that range. GRAPPLE_HOLD_TICKS is counted apart from the action timer. A grab on the last
     * possible tick, elapsed 28, holds through elapsed 58, which is still inside the 64-tick
     * grapple.
     */
    private static final int BITE_DURATION_TICKS = 37;
    private static final int CLAW_DURATION_TICKS = 30;
    private static final int SPIT_DURATION_TICKS = 40;
    private static final int GRAPPLE_DURATION_TICKS = 64;
    private static final int WEB_DURATION_TICKS = 70;
    private static final int STUN_HIT_DURATION_TICKS = 6;
    private static final int WEB_PULL_DURATION_TICKS = 44;
    private static final int GRAPPLE_HOLD_TICKS = 30;

    /**
     * Grapple start ranges for phase 0 and phase 1 in the mid-range band. The two stop distances
     * are the horizontal distances from the anchor at which a pulled target counts as arrived. The
     * hold distance is tighter, so a grabbed target is pinned closer than a web-pulled one.
     */
    private static final double GRAPPLE_SHORT_START_RANGE = 11.0D;
    private static final double GRAPPLE_MID_START_RANGE = 13.5D;
    private static final double WEB_PULL_STOP_DISTANCE = 1.25D;
    private static final double GRAPPLE_HOLD_STOP_DISTANCE = 0.45D;

    /**
     * Synced to clients for animPredicate. DATA_GRAPPLE_HOLDING is true only while a grabbed
     * target is being held, and it swaps the grapple clip for the stun loop.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(MotherSpiderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_GRAPPLE_HOLDING =
            SynchedEntityData.defineId(MotherSpiderEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Loop clips have "missing_1" variants that play in phase 1, below half health. Attack clips
     * play once and then loop idle, and the death clip holds its last frame.
     */
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ANIM_IDLE_MISSING_1 = RawAnimation.begin().thenLoop("idle_missing_1");
    private static final RawAnimation ANIM_WALK_MISSING_1 = RawAnimation.begin().thenLoop("walk_missing_1");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlay("attack1").thenLoop("idle");
    private static final RawAnimation ANIM_CLAW = RawAnimation.begin().thenPlay("attack2").thenLoop("idle");
    private static final RawAnimation ANIM_SPIT = RawAnimation.begin().thenPlay("spit").thenLoop("idle");
    private static final RawAnimation ANIM_GRAPPLE = RawAnimation.begin().thenPlay("grapple").thenLoop("idle");
    private static final RawAnimation ANIM_GRAPPLE_HOLD = RawAnimation.begin().thenLoop("stun");
    private static final RawAnimation ANIM_WEB = RawAnimation.begin().thenPlay("web").thenLoop("idle");
    private static final RawAnimation ANIM_STUN_HIT = RawAnimation.begin().thenPlay("stun_hit").thenLoop("idle");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The bar's player list follows entity tracking through startSeenByPlayer and
     * stopSeenByPlayer, and tick refreshes its progress.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.translatable("entity.ferocious_creature.mother_spider"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * actionTimer is the number of ticks left in the running action, and any value above zero
     * means busy. actionHitApplied marks the action's hit window as used up, so each action lands
     * its main effect at most once. pathRecalcTimer throttles navigation moveTo calls in
     * chaseTarget. currentPullAnchor is the point in front of the boss where a target is dragged.
     * It is computed lazily and cleared by every reset.
     */
    private int actionTimer;
    private int actionDuration;
    private boolean actionHitApplied;
    private int globalCooldown;
    private int biteCooldown;
    private int clawCooldown;
    private int spitCooldown;
    private int grappleCooldown;
    private int webCooldown;
    private int webPullCooldown;
    private int minionSummonCooldown;
    private int pathRecalcTimer;
    private Vec3 currentPullAnchor;
    private int grappleHoldTicks;

    /**
     * Sets the experience dropped on death.
     */
    public MotherSpiderEntity(EntityType<? extends MotherSpiderEntity> type, Level level) {
        super(type, level);
        this.xpReward = 180;
    }

    /**
     * High knockback resistance keeps the boss from being pushed out of its lunges. A step height
     * of 1.5 lets it walk up full blocks without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 325.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 50.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.86D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    /**
     * The combat goal at priority 1 claims MOVE, LOOK and JUMP, so while a target is held the
     * stroll and look goals at priorities 6 to 8 cannot run. On the target side, retaliation comes
     * first, then the nearest visible player who is in neither creative nor spectator mode.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new MotherSpiderCombatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.75D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                true,
                candidate -> !(candidate instanceof Player player && (player.isCreative() || player.isSpectator()))
        ));
    }

    /**
     * Both values start idle, so a freshly tracked boss plays its walk or idle clip until the
     * server sets an action.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, ACTION_IDLE);
        builder.define(DATA_GRAPPLE_HOLDING, false);
    }

    /**
     * Shows the boss bar to each player who begins tracking this entity.
     */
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
     * Clears the bar before removal so players are not left holding a bar for a boss that is gone.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        this.bossBar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public void tick() {
        // super.tick runs first on both sides, and everything after the early return is
        // server-only logic. Cooldowns tick before the action, and facing comes last, so the yaw
        // snap overrides any rotation set during the action.
        super.tick();
        if (this.level().isClientSide) return;

        this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());
        tickCooldowns();
        tickMinions();
        tickAction();

        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive() && !this.isDeadOrDying()) {
            faceTarget(target);
        }
    }

    /**
     * Retargets onto the attacker after any damage that lands, unless the attacker is a creative
     * or spectator player.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living && living.isAlive()
                    && !(living instanceof Player player && (player.isCreative() || player.isSpectator()))) {
                this.setTarget(living);
            }

            // The 12-damage threshold tests the raw amount passed in, not the amount left after
            // armor. The flinch starts only when no action is running, on an 18% roll. When the
            // 6-tick flinch ends, finishAction raises the global cooldown to the recovery value
            // anyway.
            if (amount >= 12.0F && this.actionTimer <= 0 && this.random.nextFloat() < 0.18F) {
                this.startAction(ACTION_STUN_HIT, STUN_HIT_DURATION_TICKS);
                this.globalCooldown = Math.max(this.globalCooldown, 5);
            }
        }
        return hurt;
    }

    /**
     * Reads the synced action id. On the client this is how animPredicate learns what the server
     * started.
     */
    public int getMotherSpiderAction() {
        return this.entityData.get(DATA_ACTION);
    }

    public void setMotherSpiderAction(int action) {
        this.entityData.set(DATA_ACTION, action);
    }

    public boolean isGrappleHolding() {
        return this.entityData.get(DATA_GRAPPLE_HOLDING);
    }

    private void setGrappleHolding(boolean holding) {
        this.entityData.set(DATA_GRAPPLE_HOLDING, holding);
    }

    /**
     * Every counter stops at zero, so a zero value reliably means ready.
     */
    private void tickCooldowns() {
        if (this.globalCooldown > 0) this.globalCooldown--;
        if (this.biteCooldown > 0) this.biteCooldown--;
        if (this.clawCooldown > 0) this.clawCooldown--;
        if (this.spitCooldown > 0) this.spitCooldown--;
        if (this.grappleCooldown > 0) this.grappleCooldown--;
        if (this.webCooldown > 0) this.webCooldown--;
        if (this.webPullCooldown > 0) this.webPullCooldown--;
        if (this.minionSummonCooldown > 0) this.minionSummonCooldown--;
        if (this.pathRecalcTimer > 0) this.pathRecalcTimer--;
    }

    /**
     * Advances the running action by one tick. elapsed is worked out before the decrement, so for
     * the 37-tick bite the per-action method sees 0 on the first tick and 36 on the last, and
     * finishAction runs on that last tick.
     */
    private void tickAction() {
        if (this.actionTimer <= 0) return;

        LivingEntity target = this.getTarget();
        int action = this.getMotherSpiderAction();
        int elapsed = this.actionDuration - this.actionTimer;

        // Every action except the stun flinch is dropped at once when the target dies or is
        // cleared, and every action when the spider dies. cancelAction skips the recovery
        // cooldown that finishAction would add.
        if (this.isDeadOrDying() || action != ACTION_STUN_HIT && (target == null || !target.isAlive())) {
            cancelAction();
            return;
        }

        // The look-control call rotates the head toward the target for the animation. The body yaw
        // is set separately by faceTarget in tick.
        if (target != null && target.isAlive()) {
            this.getLookControl().setLookAt(target, 35.0F, 35.0F);
        }

        switch (action) {
            case ACTION_BITE -> tickBite(target, elapsed);
            case ACTION_CLAW -> tickClaw(target, elapsed);
            case ACTION_SPIT -> tickSpit(target, elapsed);
            case ACTION_GRAPPLE -> tickGrapple(target, elapsed);
            case ACTION_WEB -> tickWeb(target, elapsed);
            case ACTION_WEB_PULL -> tickWebPull(target, elapsed);
            case ACTION_STUN_HIT -> {
                this.getNavigation().stop();
                this.stopHorizontalMovement();
            }
        }

        // Decrementing after the dispatch means an action started this tick still gets its full
        // duration of calls.
        this.actionTimer--;
        if (this.actionTimer <= 0) {
            finishAction();
        }
    }

    /**
     * Lunges at 0.16 per tick for elapsed 0 to 8, stopping within 2.0 blocks, and then holds
     * still. From elapsed 9 to 20 it tries the focused hit on every tick until one lands, so a
     * target that steps back into reach during the window is still bitten. Once the bite lands,
     * the lunge branch is skipped too.
     */
    private void tickBite(LivingEntity target, int elapsed) {
        this.getNavigation().stop();
        this.setSprinting(false);
        if (!this.actionHitApplied && elapsed < 9) {
            controlledAttackStep(target, 0.16D, 2.00D);
        } else {
            this.stopHorizontalMovement();
        }

        if (!this.actionHitApplied && elapsed >= 9 && elapsed <= 20) {
            if (hitFocusedTarget(target, 3.35D, 0.0F, 0.65D)) {
                this.actionHitApplied = true;
            }
        } else if (elapsed > 20) {
            this.actionHitApplied = true;
        }
    }

    /**
     * Unlike the bite, the claw keeps stepping for the first 12 ticks whether or not anything has
     * landed. The window flag is set before the hit is tried, so the focused hit gets exactly one
     * attempt, at elapsed 14. The area strike follows and skips the focused target only when that
     * target was actually hit, so it is not struck twice.
     */
    private void tickClaw(LivingEntity target, int elapsed) {
        this.getNavigation().stop();
        this.setSprinting(false);
        if (elapsed < 12) {
            controlledAttackStep(target, 0.11D, 2.50D);
        } else {
            this.stopHorizontalMovement();
        }

        if (!this.actionHitApplied && elapsed >= 14 && elapsed <= 22) {
            this.actionHitApplied = true;
            boolean focusedHit = hitFocusedTarget(target, 4.45D, 0.0F, 0.9D);
            areaStrike(4.0D, 8.0F, 0.75D, focusedHit ? target : null);
        } else if (elapsed > 22) {
            this.actionHitApplied = true;
        }
    }

    /**
     * Stands still and fires once at elapsed 18. Past 22 blocks horizontally, or without line of
     * sight, the shot is skipped for good for this action, and the cooldown stays spent.
     */
    private void tickSpit(LivingEntity target, int elapsed) {
        this.getNavigation().stop();
        this.setSprinting(false);
        this.stopHorizontalMovement();

        if (!this.actionHitApplied && elapsed >= 18) {
            this.actionHitApplied = true;
            if (target != null && target.isAlive() && horizDistSq(target) <= 22.0D * 22.0D && this.hasLineOfSight(target)) {
                shootSpitProjectile(target);
            }
        }
    }

    /**
     * Runs in two stages: a rush-and-grab, then a hold that lasts grappleHoldTicks. The synced
     * flag is reset from grappleHoldTicks at the start of every tick. Sprinting is switched on and
     * then off again during the hold, so sprinting shows only while rushing.
     */
    private void tickGrapple(LivingEntity target, int elapsed) {
        this.getNavigation().stop();
        this.setSprinting(true);
        this.faceTarget(target);
        this.setGrappleHolding(this.grappleHoldTicks > 0);

        // During the hold the boss stays still and drags the target onto the anchor on every tick,
        // with particles on every third tick. The early return skips the rush and hit logic until
        // the hold runs out.
        if (this.grappleHoldTicks > 0) {
            this.setSprinting(false);
            this.stopHorizontalMovement();
            if (this.currentPullAnchor == null) {
                this.currentPullAnchor = frontLegAnchor(target);
            }
            holdTargetAtAnchor(target, this.currentPullAnchor);
            if (this.grappleHoldTicks % 3 == 0) {
                spawnGrappleHoldParticles(target);
            }
            this.grappleHoldTicks--;
            if (this.grappleHoldTicks <= 0) {
                this.setGrappleHolding(false);
            }
            return;
        }

        // Rush speed comes from grappleRushSpeed. The stop distance is 2.15 blocks beyond 9 blocks
        // and 1.75 within, so a long rush halts a little farther out.
        if (!this.actionHitApplied && elapsed <= 25) {
            double distSq = horizDistSq(target);
            double speed = grappleRushSpeed(distSq);
            double stopDistance = distSq > 9.0D * 9.0D ? 2.15D : 1.75D;
            controlledAttackStep(target, speed, stopDistance);
        } else {
            this.stopHorizontalMovement();
        }

        // On the first tick the grab connects, the anchor is fixed in front of the legs, the
        // 30-tick hold begins and the target is pulled once right away. The grab radius grows in
        // phase 1.
        if (!this.actionHitApplied && elapsed >= 6 && elapsed <= 28) {
            if (hitFocusedTarget(target, grappleHitRadius(), 0.0F, 0.55D)) {
                this.actionHitApplied = true;
                this.currentPullAnchor = frontLegAnchor(target);
                this.grappleHoldTicks = GRAPPLE_HOLD_TICKS;
                this.setGrappleHolding(true);
                holdTargetAtAnchor(target, this.currentPullAnchor);
                this.stopHorizontalMovement();
            }
        } else if (elapsed > 26) {
            this.actionHitApplied = true;
        }
    }

    /**
     * Holds still and fires once at elapsed 31. The pulse and the area web always go off. Minions
     * are spawned only when the summon cooldown is zero, so most web attacks bring no spiders.
     */
    private void tickWeb(LivingEntity target, int elapsed) {
        this.getNavigation().stop();
        this.setSprinting(false);
        this.stopHorizontalMovement();

        if (!this.actionHitApplied && elapsed >= 31) {
            this.actionHitApplied = true;
            double radius = 7.2D;
            spawnWebPulse(radius);
            if (this.minionSummonCooldown <= 0) {
                spawnWebSpiders(target, radius);
                this.minionSummonCooldown = MINION_SUMMON_COOLDOWN_TICKS;
            }
            areaWeb(radius, 5.0F);
        }
    }

    /**
     * Natural end of an action, reached with actionTimer already at zero. Besides clearing the
     * shared state, it imposes at least GLOBAL_RECOVERY_TICKS before the next action can be
     * chosen.
     */
    private void finishAction() {
        this.setMotherSpiderAction(ACTION_IDLE);
        this.actionDuration = 0;
        this.actionHitApplied = false;
        this.currentPullAnchor = null;
        this.grappleHoldTicks = 0;
        this.setGrappleHolding(false);
        this.setSprinting(false);
        this.globalCooldown = Math.max(this.globalCooldown, GLOBAL_RECOVERY_TICKS);
    }

    /**
     * True while an action is running. The combat goal reads it to decide whether to choose a new
     * action.
     */
    private boolean isBusy() {
        return this.actionTimer > 0;
    }

    /**
     * Does nothing when no action is running. It is called from tickAction and from the combat
     * goal's stop.
     */
    void cancelAction() {
        if (this.actionTimer <= 0) return;
        this.setMotherSpiderAction(ACTION_IDLE);
        this.actionTimer = 0;
        this.actionDuration = 0;
        this.actionHitApplied = false;
        this.currentPullAnchor = null;
        this.grappleHoldTicks = 0;
        this.setGrappleHolding(false);
        this.setSprinting(false);
    }

    /**
     * Zeroing the path timer makes the next chaseTarget issue a navigation request at once instead
     * of waiting out the old throttle.
     */
    void resetCombatEngagement() {
        this.pathRecalcTimer = 0;
    }

    /**
     * Runs on every server tick. It collects this boss's live minions within 64 blocks of its
     * bounding box in any direction.
     */
    private void tickMinions() {
        String ownerTag = minionOwnerTag();
        LivingEntity target = this.getTarget();
        boolean hasCombatTarget = target != null && target.isAlive()
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));

        List<CaveSpider> minions = this.level().getEntitiesOfClass(
                CaveSpider.class,
                this.getBoundingBox().inflate(64.0D),
                minion -> minion.isAlive()
                        && minion.getTags().contains(MINION_TAG)
                        && minion.getTags().contains(ownerTag)
        );

        // With a valid target, every minion is pointed at it. Otherwise each minion drops its
        // target and walks back. Any minion within 3.2 blocks of the boss, measured in three
        // dimensions, is absorbed for healing. The moveTo call is repeated every tick while the
        // boss is idle.
        for (CaveSpider spider : minions) {
            if (hasCombatTarget) {
                spider.setTarget(target);
            } else {
                spider.setTarget(null);
                if (spider.distanceToSqr(this) <= 3.2D * 3.2D) {
                    absorbMinion(spider);
                } else {
                    spider.getNavigation().moveTo(this.getX(), this.getY(), this.getZ(), 1.15D);
                }
            }
        }
    }

    /**
     * The boss stays still while the target is reeled in. The anchor is fixed on the first tick
     * and kept, so the target is pulled to where the boss's front was then.
     */
    private void tickWebPull(LivingEntity target, int elapsed) {
        this.getNavigation().stop();
        this.setSprinting(false);
        this.stopHorizontalMovement();

        if (target == null || !target.isAlive()) {
            return;
        }

        if (this.currentPullAnchor == null) {
            this.currentPullAnchor = frontLegAnchor(target);
        }

        // The tether draws once at elapsed 2 with progress 0, then on every tick from 3 to 30 with
        // progress (elapsed - 3) / 27, going from 0 to 1. For example, elapsed 16 gives 13/27,
        // about 0.48.
        if (elapsed == 2) {
            spawnWebTether(target, 0.0F);
        }
        if (elapsed >= 3 && elapsed <= 30) {
            spawnWebTether(target, (elapsed - 3) / 27.0F);
            // The pull keeps running after the target arrives. Reaching the legs only marks the
            // action's hit as applied, and past elapsed 30 the remaining ticks do nothing.
            boolean reachedLegs = pullTargetToAnchor(target, this.currentPullAnchor, 1.45D, WEB_PULL_STOP_DISTANCE);
            if (reachedLegs) {
                this.actionHitApplied = true;
            }
        }
        if (elapsed > 30) {
            this.actionHitApplied = true;
        }
    }

    /**
     * Resets the per-action state shared by all actions. Cooldowns are left alone, and the start
     * methods set those before calling here.
     */
    private void startAction(int action, int duration) {
        this.setMotherSpiderAction(action);
        this.actionTimer = duration;
        this.actionDuration = duration;
        this.actionHitApplied = false;
        this.currentPullAnchor = null;
        this.grappleHoldTicks = 0;
        this.setGrappleHolding(false);
        this.getNavigation().stop();
    }

    /**
     * Picks an action by horizontal distance band: bite reach, claw reach, grapple reach, 18
     * blocks, then beyond. Each reach is the larger of its fixed radius and the body-aware reach
     * from focusedHitReachSq. For example, with a boss 3.0 wide and a target 0.6 wide, the
     * body-aware reach is 1.5 + 0.6 + 0.45 = 2.55, so bite reach stays 3.35 and biteRangeSq is
     * about 11.22.
     */
    private void chooseCombatAction(LivingEntity target) {
        if (this.globalCooldown > 0) {
            chaseOrHold(target);
            return;
        }

        double distSq = horizDistSq(target);
        double biteRangeSq = focusedHitReachSq(target, 3.35D);
        double clawRangeSq = focusedHitReachSq(target, 4.45D);
        double grappleRangeSq = focusedHitReachSq(target, 5.15D);
        double grappleStartRange = grappleStartRange();
        double grappleStartRangeSq = grappleStartRange * grappleStartRange;
        double midRangeSq = 18.0D * 18.0D;

        // With every attack ready in bite range: bite 50%, claw 50% × 2/3 ≈ 33.3%, grapple 50% ×
        // 1/3 × 1/5 ≈ 3.3%. The rest, about 13.3%, falls through to the bite fallback, so the bite
        // is picked about 63.3% of the time overall.
        if (distSq <= biteRangeSq) {
            if (this.biteCooldown <= 0 && this.random.nextInt(2) == 0) {
                startBite();
            } else if (this.clawCooldown <= 0 && this.random.nextInt(3) != 0) {
                startClaw();
            } else if (this.grappleCooldown <= 0 && this.random.nextInt(5) == 0) {
                startGrapple();
            } else if (this.biteCooldown <= 0) {
                startBite();
            } else if (this.clawCooldown <= 0) {
                startClaw();
            } else {
                chaseTarget(target);
            }
            return;
        }

        if (distSq <= clawRangeSq) {
            if (this.clawCooldown <= 0 && this.random.nextInt(2) == 0) {
                startClaw();
            } else if (this.grappleCooldown <= 0 && this.random.nextInt(5) == 0) {
                startGrapple();
            } else {
                chaseTarget(target);
            }
            return;
        }

        if (distSq <= grappleRangeSq) {
            if (this.grappleCooldown <= 0 && this.random.nextInt(4) == 0) {
                startGrapple();
            } else {
                chaseTarget(target);
            }
            return;
        }

        // In the mid band, web is tried first at 1 in 5, then spit at 2 in 3 with line of sight.
        // After that comes a grapple at 1 in 4, but only inside the phase's start range and with
        // line of sight. Both remaining branches chase.
        if (distSq <= midRangeSq) {
            if (this.webCooldown <= 0 && this.random.nextInt(5) == 0) {
                startWeb();
            } else if (this.spitCooldown <= 0 && this.hasLineOfSight(target) && this.random.nextInt(3) != 0) {
                startSpit();
            } else if (distSq <= grappleStartRangeSq && this.grappleCooldown <= 0 && this.hasLineOfSight(target) && this.random.nextInt(4) == 0) {
                startGrapple();
            } else if (distSq > 9.0D * 9.0D || this.random.nextInt(3) == 0) {
                chaseTarget(target);
            } else {
                chaseTarget(target);
            }
            return;
        }

        // Beyond 18 blocks, the web pull starts whenever it is ready and the target is visible.
        // There is no random roll, and there is no outer limit other than how far targeting
        // reaches.
        if (this.webPullCooldown <= 0 && this.hasLineOfSight(target)) {
            startWebPull();
        } else {
            chaseTarget(target);
        }
    }

    /**
     * Used during global recovery. The boss closes in only when outside plain attack reach.
     * Otherwise it stops so it does not crowd the target while it cannot attack.
     */
    private void chaseOrHold(LivingEntity target) {
        if (horizDistSq(target) > attackReachSq(target)) {
            chaseTarget(target);
        } else {
            this.getNavigation().stop();
            this.setSprinting(false);
        }
    }

    /**
     * Each cooldown starts when the action starts and counts down during it. For the bite, the
     * 30-tick cooldown is used up inside the 37-tick action, so the bite is ready again as soon as
     * the 10-tick recovery ends.
     */
    private void startBite() {
        this.biteCooldown = BITE_COOLDOWN_TICKS;
        this.startAction(ACTION_BITE, BITE_DURATION_TICKS);
    }

    private void startClaw() {
        this.clawCooldown = CLAW_COOLDOWN_TICKS;
        this.startAction(ACTION_CLAW, CLAW_DURATION_TICKS);
    }

    private void startSpit() {
        this.spitCooldown = SPIT_COOLDOWN_TICKS;
        this.startAction(ACTION_SPIT, SPIT_DURATION_TICKS);
    }

    private void startGrapple() {
        this.grappleCooldown = GRAPPLE_COOLDOWN_TICKS;
        this.startAction(ACTION_GRAPPLE, GRAPPLE_DURATION_TICKS);
    }

    private void startWeb() {
        this.webCooldown = WEB_COOLDOWN_TICKS;
        this.startAction(ACTION_WEB, WEB_DURATION_TICKS);
    }

    private void startWebPull() {
        this.webPullCooldown = WEB_PULL_COOLDOWN_TICKS;
        this.startAction(ACTION_WEB_PULL, WEB_PULL_DURATION_TICKS);
    }

    /**
     * Sprints beyond 8 blocks, and always in phase 1. With line of sight and outside attack reach,
     * it drops pathfinding and sets velocity straight at the target: 0.30 or 0.36 per tick, plus
     * 0.05 beyond 14 blocks. It then blocks path requests for 3 ticks.
     */
    private void chaseTarget(LivingEntity target) {
        double distSq = horizDistSq(target);
        int phase = getSpiderPhase();
        this.setSprinting(distSq > 8.0D * 8.0D || phase >= 1);
        this.faceTarget(target);

        if (hasLineOfSight(target) && distSq > attackReachSq(target)) {
            this.getNavigation().stop();
            double directSpeed = switch (phase) {
                case 1 -> 0.36D;
                default -> 0.30D;
            };
            if (distSq > 14.0D * 14.0D) directSpeed += 0.05D;
            controlledAttackStep(target, directSpeed, 2.25D);
            this.pathRecalcTimer = 3;
            return;
        }

        // This path is reached without line of sight or when already within attack reach.
        // Navigation speed modifiers are 0.94 or 1.08, and a new path is requested at most every 5
        // ticks.
        double speed = switch (phase) {
            case 1 -> 1.08D;
            default -> 0.94D;
        };

        if (this.pathRecalcTimer <= 0) {
            this.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), speed);
            this.pathRecalcTimer = 5;
        }
    }

    /**
     * Snaps body, head and yaw to the target straight away. Minecraft yaw 0 faces +Z, hence the
     * 90° shift. For a target straight along +Z, atan2 gives 90° and the yaw is 0; along +X, it
     * gives -90. Under 0.1 blocks of horizontal distance the angle is unstable, so it is skipped.
     */
    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        if (dx * dx + dz * dz < 0.01D) return;

        float yaw = (float)(Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        this.setYRot(yaw);
        this.setYHeadRot(yaw);
        this.yBodyRot = yaw;
    }

    /**
     * Replaces the horizontal velocity with a fixed speed toward the target and keeps the vertical
     * speed, so gravity and jumps are untouched. For a target 3 blocks east, with speed 0.16 and
     * stop distance 2.0, the velocity becomes (0.16, y, 0). Once within 2.0 blocks it becomes (0,
     * y, 0).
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

    private void stopHorizontalMovement() {
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    /**
     * Reach is tested horizontally, with a separate limit of 5 blocks of height difference. Damage
     * is the boss's current attack attribute plus the bonus. Knockback and poison apply only when
     * the hurt call succeeds.
     */
    private boolean hitFocusedTarget(LivingEntity target, double radius, float bonusDamage, double knockback) {
        if (target == null || !target.isAlive()) return false;
        if (horizDistSq(target) > focusedHitReachSq(target, radius)) return false;
        if (Math.abs(this.getY() - target.getY()) > 5.0D) return false;

        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + bonusDamage;
        boolean hurt = dealBossHit(target, damage);
        if (hurt) {
            // The vector from the target toward the boss is passed in, which is the direction the
            // knockback call pushes away from.
            target.knockback(knockback, this.getX() - target.getX(), this.getZ() - target.getZ());
            target.addEffect(new MobEffectInstance(MobEffects.POISON, DIRECT_POISON_TICKS, 0, false, true));
        }
        return hurt;
    }

    /**
     * Zeroing invulnerableTime lets this hit land even when the victim was hurt in the last few
     * ticks, for example by the boss's previous attack.
     */
    private boolean dealBossHit(LivingEntity target, float damage) {
        target.invulnerableTime = 0;
        return target.hurt(this.level().damageSources().mobAttack(this), damage);
    }

    /**
     * The box query is only a coarse pass. isWithinEffectRadius then keeps victims inside a sphere
     * around the boss's feet. The excluded entity is the one the focused hit already struck.
     */
    private void areaStrike(double radius, float damage, double knockback, LivingEntity exclude) {
        List<LivingEntity> victims = this.level().getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(radius)
        );
        for (LivingEntity victim : victims) {
            if (victim == exclude) continue;
            if (!isValidVictim(victim)) continue;
            if (!isWithinEffectRadius(victim, radius)) continue;
            if (dealBossHit(victim, damage)) {
                victim.knockback(knockback, this.getX() - victim.getX(), this.getZ() - victim.getZ());
            }
        }
    }

    /**
     * Each struck victim has its horizontal speed cut to 12% and its upward speed capped. It is
     * then pulled toward the boss, and pullTarget keeps only a quarter of the slowed motion before
     * adding the pull.
     */
    private void areaWeb(double radius, float damage) {
        List<LivingEntity> victims = this.level().getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(radius)
        );
        for (LivingEntity victim : victims) {
            if (!isValidVictim(victim)) continue;
            if (!isWithinEffectRadius(victim, radius)) continue;
            if (dealBossHit(victim, damage)) {
                applyWebDrag(victim, 0.12D);
                pullTarget(victim, 0.32D);
                spawnWebHit(victim);
            }
        }
    }

    /**
     * Spawns the projectile 1.8 blocks ahead of the eyes along the look direction and slightly
     * lower, and aims just below the target's eyes. The owner is set before the projectile is
     * added to the level.
     */
    private void shootSpitProjectile(LivingEntity target) {
        if (this.level().isClientSide) return;

        Vec3 start = this.getEyePosition().add(this.getLookAngle().scale(1.8D)).add(0.0D, -0.35D, 0.0D);
        Vec3 aim = target.getEyePosition().add(0.0D, -0.2D, 0.0D);

        SpiderSpitProjectileEntity projectile = new SpiderSpitProjectileEntity(ModEntities.SPIDER_SPIT_PROJECTILE.get(), this.level());
        projectile.setOwner(this);
        projectile.setPos(start.x, start.y, start.z);
        projectile.shootArc(aim, 0.82D, 0.045D);
        this.level().addFreshEntity(projectile);

        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SPIT, start.x, start.y, start.z, 10, 0.18D, 0.12D, 0.18D, 0.06D);
        }
    }

    /**
     * Draws three rings at a third, two thirds and all of the radius, with at least 18 particles
     * per ring. For radius 7.2 the rings are 2.4, 4.8 and 7.2 blocks, with 24, 48 and 72 cloud
     * particles, and a witch particle on every fourth point (6, 12 and 18).
     */
    private void spawnWebPulse(double radius) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        double y = this.getY() + 0.25D;
        int rings = 3;
        for (int ring = 1; ring <= rings; ring++) {
            double ringRadius = radius * ring / rings;
            int count = Math.max(18, (int)(ringRadius * 10.0D));
            for (int i = 0; i < count; i++) {
                double angle = (Math.PI * 2.0D * i) / count;
                double x = this.getX() + Math.cos(angle) * ringRadius;
                double z = this.getZ() + Math.sin(angle) * ringRadius;
                serverLevel.sendParticles(ParticleTypes.CLOUD, x, y + ring * 0.05D, z, 1, 0.03D, 0.02D, 0.03D, 0.0D);
                if (i % 4 == 0) {
                    serverLevel.sendParticles(ParticleTypes.WITCH, x, y + 0.12D, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                }
            }
        }
        serverLevel.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 1.0D, this.getZ(), 28, 1.2D, 0.45D, 1.2D, 0.04D);
    }

    /**
     * Tries one spider per ring, so at most three, 120° apart from a random starting angle. For
     * radius 7.2 they land at 2.4, 4.8 and 7.2 blocks. Each is placed on the heightmap surface,
     * ignoring leaves. A spider that cannot be created or would collide is skipped silently, so
     * fewer than three may appear.
     */
    private void spawnWebSpiders(LivingEntity target, double radius) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        double baseAngle = this.random.nextDouble() * Mth.TWO_PI;
        for (int ring = 1; ring <= 3; ring++) {
            double ringRadius = radius * ring / 3.0D;
            double angle = baseAngle + (ring - 1) * Mth.TWO_PI / 3.0D;
            double spawnX = this.getX() + Math.cos(angle) * ringRadius;
            double spawnZ = this.getZ() + Math.sin(angle) * ringRadius;
            BlockPos surface = serverLevel.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.containing(spawnX, this.getY(), spawnZ)
            );

            CaveSpider spider = EntityType.CAVE_SPIDER.create(serverLevel);
            if (spider == null) continue;

            spider.moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D,
                    serverLevel.random.nextFloat() * 360.0F, 0.0F);
            if (!serverLevel.noCollision(spider)) continue;

            // Persistence keeps minions from despawning before tickMinions can absorb them. The
            // two tags are what tickMinions later filters on.
            spider.setPersistenceRequired();
            spider.addTag(MINION_TAG);
            spider.addTag(minionOwnerTag());
            if (target != null && target.isAlive()) {
                spider.setTarget(target);
            }
            serverLevel.addFreshEntity(spider);
            serverLevel.sendParticles(ParticleTypes.CLOUD, spider.getX(), spider.getY() + 0.2D, spider.getZ(), 10, 0.18D, 0.08D, 0.18D, 0.03D);
            serverLevel.sendParticles(ParticleTypes.WITCH, spider.getX(), spider.getY() + 0.3D, spider.getZ(), 4, 0.12D, 0.06D, 0.12D, 0.01D);
        }
    }

    /**
     * Heals by MINION_HEAL_AMOUNT only below full health, but discards the minion either way.
     */
    private void absorbMinion(CaveSpider spider) {
        if (this.getHealth() < this.getMaxHealth()) {
            this.heal(MINION_HEAL_AMOUNT);
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HEART,
                    this.getX(),
                    this.getY() + this.getBbHeight() * 0.65D,
                    this.getZ(),
                    4,
                    this.getBbWidth() * 0.25D,
                    this.getBbHeight() * 0.18D,
                    this.getBbWidth() * 0.25D,
                    0.02D);
            serverLevel.sendParticles(ParticleTypes.POOF, spider.getX(), spider.getY() + 0.2D, spider.getZ(), 8, 0.18D, 0.08D, 0.18D, 0.02D);
        }
        spider.discard();
    }

    /**
     * Built from this boss's UUID, so every boss gets its own tag.
     */
    private String minionOwnerTag() {
        return MINION_OWNER_TAG_PREFIX + this.getUUID();
    }

    /**
     * Particle spread scales with the victim's bounding box, so a larger victim gets a wider
     * burst.
     */
    private void spawnWebHit(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        serverLevel.sendParticles(
                ParticleTypes.CLOUD,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.55D,
                target.getZ(),
                18,
                target.getBbWidth() * 0.45D,
                target.getBbHeight() * 0.25D,
                target.getBbWidth() * 0.45D,
                0.02D
        );
        serverLevel.sendParticles(
                ParticleTypes.WITCH,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.65D,
                target.getZ(),
                8,
                target.getBbWidth() * 0.35D,
                target.getBbHeight() * 0.2D,
                target.getBbWidth() * 0.35D,
                0.01D
        );
    }

    /**
     * Draws a particle line from just ahead of the boss's eyes to the target's eyes, with one
     * point every 0.85 blocks and at least 4 steps. For a distance of 17 there are 21 points: 11
     * end rods on even points and 6 clouds on every fourth. The target-side puff starts once
     * progress passes 0.15, which in tickWebPull is from elapsed 8 (5/27 ≈ 0.185).
     */
    private void spawnWebTether(LivingEntity target, float progress) {
        if (!(this.level() instanceof ServerLevel serverLevel) || target == null || !target.isAlive()) return;

        Vec3 start = this.getEyePosition().add(this.getLookAngle().scale(1.65D)).add(0.0D, -0.28D, 0.0D);
        Vec3 end = target.getEyePosition().add(0.0D, -0.15D, 0.0D);
        Vec3 delta = end.subtract(start);
        double distance = delta.length();
        if (distance < 0.1D) return;

        Vec3 step = delta.normalize().scale(0.85D);
        int points = Math.max(4, (int)(distance / 0.85D));
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.add(step.scale(i));
            if (i % 2 == 0) {
                serverLevel.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            if (i % 4 == 0) {
                serverLevel.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }
        if (progress > 0.15F) {
            serverLevel.sendParticles(ParticleTypes.POOF, end.x, end.y, end.z, 3, 0.1D, 0.1D, 0.1D, 0.01D);
        }
    }

    /**
     * Scales the horizontal motion and caps upward motion at 0.05, so the web also stops a victim
     * from jumping clear.
     */
    private void applyWebDrag(LivingEntity target, double horizontalScale) {
        Vec3 movement = target.getDeltaMovement();
        target.setDeltaMovement(movement.x * horizontalScale, Math.min(movement.y, 0.05D), movement.z * horizontalScale);
    }

    /**
     * Keeps a quarter of the current horizontal motion and adds a fixed pull toward the boss. The
     * vertical speed is at least 0.12, a small lift that helps the target slide over the ground.
     */
    private void pullTarget(LivingEntity target, double strength) {
        if (target == null || !target.isAlive()) return;

        Vec3 delta = this.position().subtract(target.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() < 0.0001D) return;

        Vec3 pull = flat.normalize().scale(strength);
        Vec3 current = target.getDeltaMovement();
        target.setDeltaMovement(current.x * 0.25D + pull.x, Math.max(current.y * 0.35D, 0.12D), current.z * 0.25D + pull.z);
        // Player movement is driven by the client, so a changed velocity has to be sent to the
        // player or it would be ignored.
        if (target instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));
        }
        // Clearing the fall distance stops a pull or lift from turning into fall damage.
        target.fallDistance = 0.0F;
    }

    /**
     * Places the anchor in front of the boss, on the side facing the target. The offset is half
     * the boss's width, plus 35% of the target's width, plus 0.45. For a boss 3.0 wide and a
     * target 0.6 wide, that is 1.5 + 0.21 + 0.45 = 2.16 blocks, raised 0.08. If the target is
     * directly above or below, the look direction is used instead, and +Z if that is vertical too.
     */
    private Vec3 frontLegAnchor(LivingEntity target) {
        Vec3 fromSpiderToTarget = target.position().subtract(this.position());
        Vec3 flat = new Vec3(fromSpiderToTarget.x, 0.0D, fromSpiderToTarget.z);
        if (flat.lengthSqr() < 0.0001D) {
            Vec3 look = this.getLookAngle();
            flat = new Vec3(look.x, 0.0D, look.z);
        }
        if (flat.lengthSqr() < 0.0001D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 direction = flat.normalize();
        double frontOffset = this.getBbWidth() * 0.5D + target.getBbWidth() * 0.35D + 0.45D;
        return this.position().add(direction.scale(frontOffset)).add(0.0D, 0.08D, 0.0D);
    }

    /**
     * Returns true once the target is within stopDistance, and in that case nearly stops it
     * instead of pulling. The pull grows with distance as (distance - stop) × 0.28, clamped
     * between 0.16 and strength. For the web pull, 10 blocks gives 2.45, clamped to 1.45. 2 blocks
     * gives 0.21, and 1.5 blocks gives 0.07, raised to 0.16.
     */
    private boolean pullTargetToAnchor(LivingEntity target, Vec3 anchor, double strength, double stopDistance) {
        if (target == null || !target.isAlive()) return false;

        Vec3 delta = anchor.subtract(target.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        double distance = flat.length();
        Vec3 current = target.getDeltaMovement();

        if (distance <= stopDistance || distance < 0.0001D) {
            target.setDeltaMovement(current.x * 0.08D, Math.min(current.y * 0.25D, 0.04D), current.z * 0.08D);
            syncTargetMotion(target);
            target.fallDistance = 0.0F;
            return true;
        }

        double scaledStrength = Mth.clamp((distance - stopDistance) * 0.28D, 0.16D, strength);
        Vec3 pull = flat.normalize().scale(scaledStrength);
        target.setDeltaMovement(current.x * 0.16D + pull.x, Math.max(current.y * 0.25D, 0.08D), current.z * 0.16D + pull.z);
        syncTargetMotion(target);
        target.fallDistance = 0.0F;
        return false;
    }

    /**
     * Pulls with the tighter hold distance. Once inside it, the motion is damped again, down to 3%
     * horizontally. The 8-tick Slowness VI, without particles, is renewed on every hold tick, so
     * it lasts only as long as the hold.
     */
    private void holdTargetAtAnchor(LivingEntity target, Vec3 anchor) {
        pullTargetToAnchor(target, anchor, 1.20D, GRAPPLE_HOLD_STOP_DISTANCE);
        Vec3 delta = anchor.subtract(target.position());
        Vec3 flat = new Vec3(delta.x, 0.0D, delta.z);
        if (flat.lengthSqr() <= GRAPPLE_HOLD_STOP_DISTANCE * GRAPPLE_HOLD_STOP_DISTANCE) {
            Vec3 movement = target.getDeltaMovement();
            target.setDeltaMovement(movement.x * 0.03D, Math.min(movement.y, 0.02D), movement.z * 0.03D);
            syncTargetMotion(target);
        }
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 5, false, false));
        target.fallDistance = 0.0F;
    }

    /**
     * Small cloud and end-rod burst on the held target, drawn every third hold tick.
     */
    private void spawnGrappleHoldParticles(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        serverLevel.sendParticles(
                ParticleTypes.CLOUD,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.45D,
                target.getZ(),
                4,
                target.getBbWidth() * 0.35D,
                target.getBbHeight() * 0.20D,
                target.getBbWidth() * 0.35D,
                0.01D
        );
        serverLevel.sendParticles(
                ParticleTypes.END_ROD,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.55D,
                target.getZ(),
                2,
                target.getBbWidth() * 0.25D,
                target.getBbHeight() * 0.15D,
                target.getBbWidth() * 0.25D,
                0.0D
        );
    }

    /**
     * Sends the server-set velocity to a player target, for the same reason as in pullTarget.
     * Other entities need no packet.
     */
    private void syncTargetMotion(LivingEntity target) {
        if (target instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));
        }
    }

    /**
     * Rejects the boss itself, dead entities, anything on the boss's team, and creative or
     * spectator players, before the target rule below.
     */
    private boolean isValidVictim(LivingEntity victim) {
        if (victim == this || !victim.isAlive() || victim.isAlliedTo(this)) return false;
        if (victim instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        LivingEntity currentTarget = this.getTarget();
        // Area effects hit only the current target or players, and only while a target is held,
        // even one the focused hit has just killed. With no target, the claw area and the web
        // pulse damage no one.
        return currentTarget != null
                && (victim == currentTarget || victim instanceof Player);
    }

    /**
     * Measures three-dimensional distance between the feet of the boss and the victim, so a victim
     * far above or below can fall outside the sphere even when the box query found it.
     */
    private boolean isWithinEffectRadius(LivingEntity victim, double radius) {
        return victim.distanceToSqr(this.getX(), this.getY(), this.getZ()) <= radius * radius;
    }

    private double grappleStartRange() {
        return switch (getSpiderPhase()) {
            case 1 -> GRAPPLE_MID_START_RANGE;
            default -> GRAPPLE_SHORT_START_RANGE;
        };
    }

    /**
     * A larger rush speed at longer range. For example, 10 blocks gives 100 > 49, so 0.62.
     */
    private double grappleRushSpeed(double distSq) {
        if (distSq > 12.0D * 12.0D) return 0.78D;
        if (distSq > 7.0D * 7.0D) return 0.62D;
        return 0.46D;
    }

    /**
     * Phase 1 widens the grab reach from 4.70 to 5.00.
     */
    private double grappleHitRadius() {
        return switch (getSpiderPhase()) {
            case 1 -> 5.00D;
            default -> 4.70D;
        };
    }

    /**
     * Plain contact reach. For a boss 3.0 wide and a target 0.6 wide, that is 1.5 + 0.6 + 0.8 =
     * 2.9, squared about 8.41.
     */
    private double attackReachSq(LivingEntity target) {
        double reach = this.getBbWidth() * 0.5D + target.getBbWidth() + 0.80D;
        return reach * reach;
    }

    /**
     * Takes the larger of the fixed radius and a body-size reach, so a very wide target can still
     * be hit even when it lies beyond the fixed radius.
     */
    private double focusedHitReachSq(LivingEntity target, double radius) {
        double bodyAwareRadius = this.getBbWidth() * 0.5D + target.getBbWidth() + 0.45D;
        double reach = Math.max(radius, bodyAwareRadius);
        return reach * reach;
    }

    /**
     * Ignores height. Callers that care about vertical reach test it on their own, as
     * hitFocusedTarget does.
     */
    private double horizDistSq(LivingEntity target) {
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Phase 1 begins below half health. Out of 325, 162 health (≈0.498) is phase 1 and 163
     * (≈0.502) is phase 0. A maximum health of zero counts as full to avoid dividing by zero.
     */
    private int getSpiderPhase() {
        float healthPct = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
        return healthPct < 0.50F ? 1 : 0;
    }

    private RawAnimation idleAnimation() {
        return switch (getSpiderPhase()) {
            case 1 -> ANIM_IDLE_MISSING_1;
            default -> ANIM_IDLE;
        };
    }

    private RawAnimation walkAnimation() {
        return switch (getSpiderPhase()) {
            case 1 -> ANIM_WALK_MISSING_1;
            default -> ANIM_WALK;
        };
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SPIDER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    /**
     * One controller with a 2-tick transition between clips, driven by animPredicate.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "mother_spider_controller", 2, this::animPredicate));
    }

    /**
     * Runs on the client from synced data. Death takes priority over any action. With no action,
     * horizontal speed above 0.025 picks the walk clip and anything slower picks idle.
     */
    private <T extends GeoAnimatable> PlayState animPredicate(AnimationState<T> state) {
        if (this.isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }

        return switch (this.getMotherSpiderAction()) {
            case ACTION_BITE -> state.setAndContinue(ANIM_BITE);
            case ACTION_CLAW -> state.setAndContinue(ANIM_CLAW);
            case ACTION_SPIT -> state.setAndContinue(ANIM_SPIT);
            case ACTION_GRAPPLE -> state.setAndContinue(this.isGrappleHolding() ? ANIM_GRAPPLE_HOLD : ANIM_GRAPPLE);
            case ACTION_WEB -> state.setAndContinue(ANIM_WEB);
            case ACTION_WEB_PULL -> state.setAndContinue(ANIM_SPIT);
            case ACTION_STUN_HIT -> state.setAndContinue(ANIM_STUN_HIT);
            default -> this.getDeltaMovement().horizontalDistance() > 0.025D
                    ? state.setAndContinue(walkAnimation())
                    : state.setAndContinue(idleAnimation());
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animCache;
    }

    /**
     * Keeps the boss engaged while it has a live target that is not in creative or spectator mode.
     * It only chooses new actions. The running action itself is advanced in the entity's own tick.
     */
    private static final class MotherSpiderCombatGoal extends Goal {
        private final MotherSpiderEntity boss;

        MotherSpiderCombatGoal(MotherSpiderEntity boss) {
            this.boss = boss;
            // Claiming MOVE, LOOK and JUMP shuts out the lower-priority stroll and look goals
            // while combat runs.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.boss.getTarget();
            return target != null && target.isAlive()
                    && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.boss.getTarget();
            return target != null && target.isAlive()
                    && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
        }

        /**
         * Runs when the target is lost or the goal is stopped. Any running action is dropped
         * without recovery, and the path timer is reset so the next engagement begins pathing at
         * once.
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
            if (target == null || !target.isAlive()) {
                return;
            }

            // Chooses a new action only when idle. While busy, the running action's own tick
            // method controls movement.
            this.boss.getLookControl().setLookAt(target, 25.0F, 25.0F);
            if (!this.boss.isBusy()) {
                this.boss.chooseCombatAction(target);
            }
        }
    }
}
