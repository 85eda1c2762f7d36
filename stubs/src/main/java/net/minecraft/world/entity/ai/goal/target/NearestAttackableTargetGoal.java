// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, for running the mod here.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Targets the nearest entity of the class within follow range that can be attacked, passes the
 * predicate and, when asked, is in the mob's sight.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final boolean mustSee;
    private final Predicate<LivingEntity> targetPredicate;
    @Nullable
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> targetPredicate) {
        super(mob);
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.targetPredicate = targetPredicate;
    }

    @Override
    public boolean canUse() {
        double range = this.getFollowDistance();
        this.found = this.mob.level().getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range),
                        candidate -> candidate != this.mob && canAttack(candidate) && this.targetPredicate.test(candidate)
                                && this.mob.distanceToSqr(candidate) <= range * range
                                && (!this.mustSee || this.mob.hasLineOfSight(candidate)))
                .stream()
                .min(Comparator.comparingDouble(this.mob::distanceToSqr))
                .orElse(null);
        return this.found != null;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.found);
    }
}
