// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.CompoundTag, for running the mod here (values kept as plain objects).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag value) {
        this.values.put(key, value);
    }

    public void putInt(String key, int value) {
        this.values.put(key, value);
    }

    public void putFloat(String key, float value) {
        this.values.put(key, value);
    }

    public void putDouble(String key, double value) {
        this.values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.values.put(key, value);
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        this.values.put(key, value);
    }

    public boolean contains(String key) {
        return this.values.containsKey(key);
    }

    public int getInt(String key) {
        return this.values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public float getFloat(String key) {
        return this.values.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public double getDouble(String key) {
        return this.values.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
    }

    public boolean getBoolean(String key) {
        // Only a stored boolean reads as true here, unlike Minecraft, where booleans are bytes and
        // any nonzero number reads as true; likewise getInt here gives 0 for a stored boolean.
        return this.values.get(key) instanceof Boolean value && value;
    }

    public String getString(String key) {
        return this.values.get(key) instanceof String value ? value : "";
    }

    public boolean hasUUID(String key) {
        return this.values.get(key) instanceof UUID;
    }

    public UUID getUUID(String key) {
        return (UUID) this.values.get(key);
    }

    public CompoundTag getCompound(String key) {
        return this.values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
