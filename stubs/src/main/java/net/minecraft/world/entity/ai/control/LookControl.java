// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.LookControl, for running the mod here.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Turns the mob's head straight to the point asked for this tick.
 */
public class LookControl {
    protected final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private boolean hasWanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Both rotation limits are ignored and the head snaps at once, unlike the game's gradual turn.
     */
    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.hasWanted = true;
    }

    public void tick() {
        if (!this.hasWanted) {
            return;
        }
        this.hasWanted = false;
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getEyeY();
        double dz = this.wantedZ - this.mob.getZ();
        this.mob.setYHeadRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        this.mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
