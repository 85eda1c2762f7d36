// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.EntityRenderersEvent, for running the mod here.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

/**
 * Client events about entity renderers, posted on the mod bus.
 */
public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {
    }

    /**
     * Collects one renderer provider per entity type; a later registration replaces an earlier one.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();

        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> entityRendererProvider) {
            this.providers.put(entityType, entityRendererProvider);
        }

        /**
         * The host's side: builds the renderer registered for the type, as the client does when
         * it loads its resources. Throws when none was registered.
         */
        @SuppressWarnings("unchecked")
        public <T extends Entity> EntityRenderer<T> createRenderer(EntityType<T> entityType, EntityRendererProvider.Context context) {
            EntityRendererProvider<T> provider = (EntityRendererProvider<T>) this.providers.get(entityType);
            if (provider == null) {
                throw new IllegalStateException("No renderer registered for " + entityType);
            }
            return provider.create(context);
        }
    }
}
