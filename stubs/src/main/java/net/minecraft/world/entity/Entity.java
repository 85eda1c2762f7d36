// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity, for running the mod here.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps flags such as invisible, sprinting and no-gravity in plain fields, where vanilla Entity
 * holds them in synched data.
 */
public abstract class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private final int id = nextId++;
    private final Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private UUID uuid = UUID.randomUUID();
    public double xo;
    public double yo;
    public double zo;
    public float xRotO;
    public float yRotO;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB boundingBox;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean hurtMarked;
    private boolean onGround;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean sprinting;
    @Nullable
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0D, 0.0D, 0.0D);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /**
     * Does nothing in this stub; vanilla tick runs baseTick, which handles fire, fluids and
     * portals.
     */
    public void tick() {
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return this.level;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    /**
     * The block the entity stands on.
     */
    public BlockPos getOnPos() {
        return BlockPos.containing(this.x, this.y - 0.2D, this.z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float halfWidth = this.getBbWidth() / 2.0F;
        this.boundingBox = new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + this.getBbHeight(), z + halfWidth);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public AABB getBoundingBox() {
        return this.boundingBox;
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public float getEyeHeight() {
        return this.getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return this.y + this.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.x, this.getEyeY(), this.z);
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 movement) {
        this.deltaMovement = movement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /**
     * The unit vector of the entity's facing; yaw 0 looks toward +Z, positive pitch looks down.
     */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(this.yRot);
        double pitch = Math.toRadians(this.xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public double distanceToSqr(double x, double y, double z) {
        return this.distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Vec3 point) {
        return this.position().distanceToSqr(point);
    }

    public boolean onGround() {
        return this.onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /**
     * Moves by the given amount, stopped by solid blocks one axis at a time (y, then x, then z),
     * stepping up a ledge no higher than maxUpStep when walking into it on the ground.
     */
    public void move(MoverType moverType, Vec3 movement) {
        if (this.noPhysics) {
            this.setPos(this.x + movement.x, this.y + movement.y, this.z + movement.z);
            this.horizontalCollision = false;
            this.onGround = false;
            return;
        }
        // Treats every solid block as a full cube and ignores entities and the world border;
        // vanilla uses block collision shapes, checks all three, and also applies fall damage and
        // step effects.
        AABB start = this.getBoundingBox();
        double[] moved = this.collideBox(start, movement.x, movement.y, movement.z);
        if ((moved[0] != movement.x || moved[2] != movement.z) && (this.onGround || moved[1] != movement.y && movement.y < 0.0D)
                && this.maxUpStep() > 0.0F) {
            double[] up = this.collideBox(start, 0.0D, this.maxUpStep(), 0.0D);
            double[] across = this.collideBox(start.move(0.0D, up[1], 0.0D), movement.x, 0.0D, movement.z);
            double[] down = this.collideBox(start.move(across[0], up[1], across[2]), 0.0D, -up[1] + Math.min(0.0D, movement.y), 0.0D);
            if (across[0] * across[0] + across[2] * across[2] > moved[0] * moved[0] + moved[2] * moved[2]) {
                moved = new double[] {across[0], up[1] + down[1], across[2]};
            }
        }
        this.setPos(this.x + moved[0], this.y + moved[1], this.z + moved[2]);
        boolean hitX = moved[0] != movement.x;
        boolean hitZ = moved[2] != movement.z;
        boolean hitY = moved[1] != movement.y;
        this.horizontalCollision = hitX || hitZ;
        this.onGround = hitY && movement.y < 0.0D;
        this.deltaMovement = new Vec3(hitX ? 0.0D : this.deltaMovement.x, hitY ? 0.0D : this.deltaMovement.y, hitZ ? 0.0D : this.deltaMovement.z);
        this.fallDistance = this.onGround || moved[1] >= 0.0D ? 0.0F : this.fallDistance - (float) moved[1];
    }

    private double[] collideBox(AABB box, double dx, double dy, double dz) {
        // Always collides on y, then x, then z; vanilla keeps y first but then moves along the
        // larger horizontal axis first, so diagonal moves into corners can end differently.
        double movedY = this.collideAxis(box, dy, 1);
        box = box.move(0.0D, movedY, 0.0D);
        double movedX = this.collideAxis(box, dx, 0);
        box = box.move(movedX, 0.0D, 0.0D);
        double movedZ = this.collideAxis(box, dz, 2);
        return new double[] {movedX, movedY, movedZ};
    }

    /**
     * How far the box can go along one axis before it meets the face of a solid block.
     */
    private double collideAxis(AABB box, double distance, int axis) {
        if (distance == 0.0D) {
            return 0.0D;
        }
        AABB swept = box.expandTowards(new Vec3(axis == 0 ? distance : 0.0D, axis == 1 ? distance : 0.0D, axis == 2 ? distance : 0.0D));
        double allowed = distance;
        for (int bx = (int) Math.floor(swept.minX); bx < Math.ceil(swept.maxX); bx++) {
            for (int by = (int) Math.floor(swept.minY); by < Math.ceil(swept.maxY); by++) {
                for (int bz = (int) Math.floor(swept.minZ); bz < Math.ceil(swept.maxZ); bz++) {
                    if (!this.level.getBlockState(new BlockPos(bx, by, bz)).getBlock().isSolid()) {
                        continue;
                    }
                    AABB block = new AABB(bx, by, bz, bx + 1, by + 1, bz + 1);
                    double[] boxMin = {box.minX, box.minY, box.minZ};
                    double[] boxMax = {box.maxX, box.maxY, box.maxZ};
                    double[] blockMin = {block.minX, block.minY, block.minZ};
                    double[] blockMax = {block.maxX, block.maxY, block.maxZ};
                    boolean overlaps = true;
                    for (int other = 0; other < 3; other++) {
                        if (other != axis && (boxMax[other] <= blockMin[other] + 1.0E-7D || boxMin[other] >= blockMax[other] - 1.0E-7D)) {
                            overlaps = false;
                        }
                    }
                    if (!overlaps) {
                        continue;
                    }
                    if (distance > 0.0D && blockMin[axis] >= boxMax[axis] - 1.0E-7D) {
                        allowed = Math.min(allowed, blockMin[axis] - boxMax[axis]);
                    } else if (distance < 0.0D && blockMax[axis] <= boxMin[axis] + 1.0E-7D) {
                        allowed = Math.max(allowed, blockMax[axis] - boxMin[axis]);
                    }
                }
            }
        }
        return allowed;
    }

    public void remove(RemovalReason reason) {
        this.removalReason = reason;
        this.ejectPassengers();
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean is(Entity entity) {
        return this == entity;
    }

    /**
     * Entities are allied only through teams, and this host has none.
     */
    public boolean isAlliedTo(Entity entity) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public Set<String> getTags() {
        return this.tags;
    }

    /**
     * Has no size limit here; vanilla refuses a new tag once the entity already holds 1024.
     */
    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /**
     * Fixed at false in this stub, so sounds always play; vanilla reads a silent flag that can be
     * set.
     */
    public boolean isSilent() {
        return false;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (sound != null && !this.isSilent()) {
            this.level.playSound(null, this.x, this.y, this.z, sound, this.getSoundSource(), volume, pitch);
        }
    }

    /**
     * Always succeeds and does not leave a current vehicle first; vanilla checks whether the mount
     * is allowed and dismounts from the old vehicle.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void ejectPassengers() {
        for (Entity passenger : this.passengers) {
            passenger.vehicle = null;
        }
        this.passengers.clear();
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    @Nullable
    public Entity getFirstPassenger() {
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    /**
     * Writes the position as separate X, Y and Z doubles and the UUID as a string; vanilla writes
     * a Pos list and an int-array UUID, and load here reads only these same keys.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", this.x);
        tag.putDouble("Y", this.y);
        tag.putDouble("Z", this.z);
        tag.putString("UUID", this.uuid.toString());
        tag.putBoolean("Invulnerable", this.invulnerable);
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        if (tag.contains("UUID")) {
            this.uuid = UUID.fromString(tag.getString("UUID"));
        }
        this.invulnerable = tag.getBoolean("Invulnerable");
        this.readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
