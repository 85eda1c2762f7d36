// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureAtlas, for running the mod here.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    /**
     * The atlas that holds every block texture.
     */
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
