// Stand-in for Minecraft 1.21.1's net.minecraft.tags.BiomeTags, for running the mod here.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_JUNGLE = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_jungle"));

    private BiomeTags() {
    }
}
