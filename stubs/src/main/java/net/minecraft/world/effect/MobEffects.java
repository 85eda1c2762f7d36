// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffects, for running the mod here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Each effect here is a direct holder, not a registry entry as in vanilla.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("slowness"));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("weakness"));
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect("poison"));
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect("blindness"));

    private MobEffects() {
    }
}
