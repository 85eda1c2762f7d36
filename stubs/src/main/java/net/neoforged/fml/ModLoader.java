// Stand-in for NeoForge 21.1's net.neoforged.fml.ModLoader, for running the mod here: the host's part of loading a mod.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Finds the mods on the class path by their META-INF/neoforge.mods.toml, builds each @Mod class
 * with the mod bus, registers the @EventBusSubscriber classes for this side, then posts the
 * registration, attribute, creative tab and (client) renderer events in the game's order. A JVM
 * loads its mods once; later calls return the same loader.
 */
public final class ModLoader {
    private static ModLoader loaded;

    private final Dist dist;
    private final IEventBus modBus = BusBuilder.builder().build();
    public final CreativeModeTab spawnEggs = new CreativeModeTab();
    public EntityRenderersEvent.RegisterRenderers renderers;

    private ModLoader(Dist dist) {
        this.dist = dist;
    }

    public static synchronized ModLoader load(Dist dist) {
        if (loaded == null) {
            loaded = new ModLoader(dist);
            loaded.run();
        }
        return loaded;
    }

    private void run() {
        try {
            List<Class<?>> classes = new ArrayList<>();
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                classes.addAll(scan(url));
            }
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) {
                    // A mod class needs a constructor taking exactly one IEventBus, or
                    // NoSuchMethodException ends loading; NeoForge also accepts constructors with
                    // ModContainer or Dist.
                    type.getConstructor(IEventBus.class).newInstance(this.modBus);
                }
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // The annotation's modid is never checked, so every annotated class found is
                // registered, unlike NeoForge, which ties it to one mod.
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(this.dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? this.modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // Only these three registries get a RegisterEvent here, while NeoForge posts one for every
        // registry.
        this.modBus.post(new RegisterEvent(Registries.SOUND_EVENT));
        this.modBus.post(new RegisterEvent(Registries.ENTITY_TYPE));
        this.modBus.post(new RegisterEvent(Registries.ITEM));
        this.modBus.post(new EntityAttributeCreationEvent());
        this.modBus.post(new BuildCreativeModeTabContentsEvent(this.spawnEggs, CreativeModeTabs.SPAWN_EGGS));
        if (this.dist == Dist.CLIENT) {
            this.renderers = this.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    /**
     * The classes under the class path directory that holds the mods.toml.
     */
    private static List<Class<?>> scan(URL tomlUrl) throws IOException, URISyntaxException, ClassNotFoundException {
        Path root = Path.of(tomlUrl.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (name.endsWith(".class") && !name.startsWith("META-INF")) {
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    classes.add(Class.forName(className, false, ModLoader.class.getClassLoader()));
                }
            }
        }
        return classes;
    }
}
