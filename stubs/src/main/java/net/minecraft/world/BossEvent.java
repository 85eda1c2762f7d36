// Stand-in for Minecraft 1.21.1's net.minecraft.world.BossEvent, for running the mod here.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected float progress = 1.0F;

    /**
     * Name, colour and overlay are ignored in this stub; vanilla BossEvent stores them.
     */
    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor {
        PINK,
        RED,
        PURPLE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
