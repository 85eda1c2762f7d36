package ru.lorveto.ferociouscreature.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import ru.lorveto.ferociouscreature.registry.ModEntities;

/**
 * Client only: a dedicated server never loads this class, so the renderer classes it names stay
 * off the server.
 */
@EventBusSubscriber(modid = "ferocious_creature", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClientEvents {

    private ModClientEvents() {
    }

    /**
     * Posted after registration, so the ModEntities holders are bound by now.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.STALLION.get(), StallionRenderer::new);
        event.registerEntityRenderer(ModEntities.TIGER.get(), TigerRenderer::new);
        event.registerEntityRenderer(ModEntities.DIREFANG.get(), DireFangRenderer::new);
        event.registerEntityRenderer(ModEntities.FENRIR.get(), FenrirRenderer::new);
        event.registerEntityRenderer(ModEntities.MOTHER_SPIDER.get(), MotherSpiderRenderer::new);
        event.registerEntityRenderer(ModEntities.DRACULA.get(), DraculaRenderer::new);
        event.registerEntityRenderer(ModEntities.SPIDER_SPIT_PROJECTILE.get(), SpiderSpitProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.DRACULA_BLOOD_PROJECTILE.get(), DraculaBloodProjectileRenderer::new);
    }
}
