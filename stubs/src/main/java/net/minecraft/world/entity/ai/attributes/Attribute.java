// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.Attribute, for running the mod here.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;

    protected Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
