// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation, for running the mod here.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob straight toward the end of its path, or toward a followed entity, at its
 * movement speed times the speed modifier, jumping when it walks into a wall, until it is there
 * or stopped. A path whose end lies inside a solid block cannot be made.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Path path;
    @Nullable
    private Entity followed;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        return this.level.getBlockState(BlockPos.containing(x, y, z)).getBlock().isSolid() ? null : new Path(new Vec3(x, y, z));
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return this.moveTo(this.createPath(x, y, z, 1), speedModifier);
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        if (!this.moveTo(this.createPath(entity.getX(), entity.getY(), entity.getZ(), 1), speedModifier)) {
            return false;
        }
        this.followed = entity;
        return true;
    }

    public boolean moveTo(@Nullable Path path, double speedModifier) {
        this.path = path;
        this.followed = null;
        this.speedModifier = speedModifier;
        return path != null;
    }

    public boolean isDone() {
        return this.path == null;
    }

    public void stop() {
        this.path = null;
        this.followed = null;
    }

    public void tick() {
        if (this.path == null) {
            return;
        }
        Vec3 end = this.followed != null ? this.followed.position() : this.path.getEnd();
        Vec3 flat = new Vec3(end.x - this.mob.getX(), 0.0D, end.z - this.mob.getZ());
        double reach = Math.max(0.5D, this.followed != null ? (this.mob.getBbWidth() + this.followed.getBbWidth()) / 2.0D : 0.0D);
        if (flat.length() <= reach) {
            this.stop();
            return;
        }
        double speed = Math.min(flat.length(), this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * this.speedModifier);
        Vec3 step = flat.normalize().scale(speed);
        boolean jump = this.mob.horizontalCollision && this.mob.onGround();
        this.mob.setDeltaMovement(step.x, jump ? 0.42D : this.mob.getDeltaMovement().y, step.z);
        this.mob.setYRot((float) Math.toDegrees(Math.atan2(flat.z, flat.x)) - 90.0F);
    }
}
