// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity, for running the mod here.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public abstract class LivingEntity extends Entity {
    /**
     * Ticks an item takes to use up, the time of eating.
     */
    private static final int USE_DURATION = 32;

    private final AttributeSupplier attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<InteractionHand, ItemStack> handItems = new EnumMap<>(InteractionHand.class);
    private float health;
    private boolean dead;
    public int deathTime;
    public float yBodyRot;
    public float yHeadRot;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    /**
     * A type with no registered attributes fails here, as in the game.
     */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = this.getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (this.getHealth() > 0.0F) {
            this.setHealth(this.getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    @Override
    public float maxUpStep() {
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    /**
     * Damage is refused while invulnerable, dead, or in the first half of the 20-tick window that
     * follows an accepted hit. A hit from a living entity is remembered for 100 ticks.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Armor is not applied here, and a stronger hit inside the window is refused whole, unlike
        // the game, which reduces damage by armor and applies the excess over the last hit.
        if (this.isInvulnerable() || this.isRemoved() || this.isDeadOrDying() || this.invulnerableTime > 10) {
            return false;
        }
        this.invulnerableTime = 20;
        if (source.getEntity() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
            this.lastHurtByMobTimestamp = this.tickCount;
        }
        this.setHealth(this.getHealth() - amount);
        if (this.isDeadOrDying()) {
            this.die(source);
        } else {
            this.playSound(this.getHurtSound(source), 1.0F, 1.0F);
        }
        return true;
    }

    /**
     * Posts LivingDeathEvent; unless it is cancelled the death sound plays and the body is removed
     * 20 ticks later.
     */
    public void die(DamageSource source) {
        if (this.dead || this.isRemoved() || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        this.dead = true;
        this.playSound(this.getDeathSound(), 1.0F, 1.0F);
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    /**
     * Pushes the entity away from the point (x, z) relative to it, less by its knockback
     * resistance; on the ground it is also lifted a little.
     */
    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted here, unlike NeoForge's game code, where listeners may
        // change or cancel the push.
        strength *= 1.0D - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        Vec3 away = new Vec3(-x, 0.0D, -z).normalize().scale(strength);
        if (strength <= 0.0D) {
            return;
        }
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(movement.x / 2.0D + away.x, this.onGround() ? Math.min(0.4D, movement.y / 2.0D + strength) : movement.y,
                movement.z / 2.0D + away.z);
    }

    /**
     * Replaces any effect of the same kind and always returns true, unlike the game, which may
     * refuse an effect or merge it with the current one.
     */
    public boolean addEffect(MobEffectInstance effect) {
        this.activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    /**
     * Sight runs from eye to eye and is blocked by the first solid block.
     */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level() || other.distanceToSqr(this) > 128.0D * 128.0D) {
            return false;
        }
        return this.level().clip(new ClipContext(this.getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.handItems.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.handItems.put(hand, stack);
    }

    public void startUsingItem(InteractionHand hand) {
        // Every item takes 32 ticks here, unlike the game, which uses the stack's own use
        // duration.
        this.useItem = this.getItemInHand(hand);
        this.useItemRemaining = USE_DURATION;
    }

    /**
     * Posts LivingEntityUseItemEvent.Finish with the used stack, then uses one item up.
     */
    protected void completeUsingItem() {
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, this.useItem));
        // Only one item is taken here; unlike the game, the item's own finishing step never runs.
        this.useItem.shrink(1);
        this.useItem = ItemStack.EMPTY;
    }

    public boolean onClimbable() {
        // Always false in this stub, unlike the game, which checks the block at the feet, so
        // travel never climbs unless a subclass overrides this.
        return false;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        this.activeEffects.values().removeIf(effect -> !effect.tick());
        if (this.isDeadOrDying()) {
            if (++this.deathTime >= 20) {
                this.remove(RemovalReason.KILLED);
            }
            return;
        }
        if (this.useItemRemaining > 0 && --this.useItemRemaining == 0) {
            this.completeUsingItem();
        }
        this.aiStep();
    }

    public void aiStep() {
        if (!this.level().isClientSide) {
            this.serverAiStep();
        }
        this.travel(Vec3.ZERO);
    }

    protected void serverAiStep() {
    }

    /**
     * Moves by the current motion, then applies gravity (unless switched off) and friction. On a
     * climbable block the fall is slowed, and walking into a wall climbs.
     */
    public void travel(Vec3 input) {
        // The input is ignored and friction is fixed here, unlike the game, which moves by input
        // and speed and uses the block's slipperiness.
        Vec3 movement = this.getDeltaMovement();
        if (this.onClimbable()) {
            movement = new Vec3(movement.x, this.horizontalCollision ? 0.2D : Math.max(movement.y, -0.15D), movement.z);
            this.setDeltaMovement(movement);
        }
        this.move(MoverType.SELF, movement);
        Vec3 after = this.getDeltaMovement();
        double friction = this.onGround() ? 0.546D : 0.91D;
        double gravity = this.isNoGravity() ? 0.0D : 0.08D;
        this.setDeltaMovement(after.x * friction, (after.y - gravity) * 0.98D, after.z * friction);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getHealth());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
    }
}
