// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TamableAnimal, for running the mod here.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob {
    /**
     * Tame state and owner go unsaved here; the game saves them.
     */
    private boolean tame;
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return this.tame;
    }

    public void tame(Player player) {
        this.tame = true;
        this.ownerUUID = player.getUUID();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity.getUUID().equals(this.ownerUUID);
    }
}
