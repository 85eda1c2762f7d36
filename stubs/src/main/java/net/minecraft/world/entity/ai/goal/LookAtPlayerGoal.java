// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal, for running the mod here.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Now and then (2% of ticks) looks at the nearest entity of the class within range for 40 to 79
 * ticks.
 */
public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextFloat() >= 0.02F) {
            return false;
        }
        // The mob's current target is not preferred here, unlike the game, which looks at its
        // target first when it has one.
        this.lookAt = this.mob.level().getEntitiesOfClass(this.lookAtType, this.mob.getBoundingBox().inflate(this.lookDistance),
                        entity -> entity != this.mob && entity.isAlive())
                .stream()
                .min(Comparator.comparingDouble(this.mob::distanceToSqr))
                .orElse(null);
        return this.lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.lookAt.isAlive() && this.lookTime > 0 && this.mob.distanceToSqr(this.lookAt) <= this.lookDistance * this.lookDistance;
    }

    @Override
    public void start() {
        this.lookTime = 40 + this.mob.getRandom().nextInt(40);
    }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.lookAt, 10.0F, 10.0F);
        this.lookTime--;
    }
}
