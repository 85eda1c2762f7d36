// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredRegister, for running the mod here.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects entries by name; they are created and their holders bound when the registration
 * event for this register's registry reaches the mod bus it was attached to.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return this.add(new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(this.namespace, name)), supplier);
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> supplier) {
        // A repeated name adds a second entry here, where NeoForge throws, and adding after the
        // event is not refused.
        this.entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        if (this.attached) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        this.attached = true;
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(this.registryKey)) {
                // Only calls each supplier and binds its holder; NeoForge also writes the value
                // into the registry.
                this.entries.forEach(DeferredRegister::bindEntry);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void bindEntry(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> supplier) {
        ((DeferredHolder<T, T>) holder).bind(supplier.get());
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return this.add(new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(this.getNamespace(), name)), supplier);
        }
    }

    String getNamespace() {
        return this.namespace;
    }
}
