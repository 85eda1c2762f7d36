// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder, for running the mod here.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds a registry entry that exists only once its register has run on the mod bus.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (this.value == null) {
            throw new NullPointerException("Trying to access unbound value: " + this.id);
        }
        return this.value;
    }

    public boolean isBound() {
        return this.value != null;
    }
}
