// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.Attributes, for running the mod here.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7D);
    public static final Holder<Attribute> ARMOR = register("armor", 0.0D);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0D);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6D);

    private Attributes() {
    }

    /**
     * Holders here are direct, not registered, unlike the game, where each attribute is a registry
     * reference.
     */
    private static Holder<Attribute> register(String name, double defaultValue) {
        return Holder.direct(new Attribute(name, defaultValue));
    }
}
