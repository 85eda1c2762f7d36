// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.WallClimberNavigation, for running the mod here.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Walks like ground navigation; the climb itself comes from the mob's onClimbable in travel.
 */
public class WallClimberNavigation extends GroundPathNavigation {
    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
