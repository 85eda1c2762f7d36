// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.OverlayTexture, for running the mod here.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /**
     * The packed overlay value for no hurt tint and no white flash.
     */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
