// Stand-in for GeckoLib 4.x's software.bernie.geckolib.renderer.GeoEntityRenderer, for running the mod here.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Draws nothing. Rendering an entity runs its controllers' handlers for the frame, then checks
 * that the model's geometry and texture files exist and that its animation file holds every
 * clip the controllers picked; anything missing throws.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    /**
     * Horizontal distance, in blocks, the entity must have moved since last tick to count as
     * moving.
     */
    private static final double MOVING_DISTANCE = 0.01D;

    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        boolean moving = dx * dx + dz * dz > MOVING_DISTANCE * MOVING_DISTANCE;
        Collection<AnimationController<T>> controllers =
                entity.getAnimatableInstanceCache().<T>getManagerForId(entity.getId()).getAnimationControllers().values();
        for (AnimationController<T> controller : controllers) {
            controller.process(moving);
        }

        resource(this.model.getModelResource(entity), "geometry");
        resource(this.getTextureLocation(entity), "texture");
        ResourceLocation animations = this.model.getAnimationResource(entity);
        Set<String> clips = readClipNames(animations);
        for (AnimationController<T> controller : controllers) {
            RawAnimation animation = controller.getCurrentRawAnimation();
            if (animation == null) {
                continue;
            }
            for (RawAnimation.Stage stage : animation.getAnimationStages()) {
                // An unknown clip throws here; GeckoLib's controller does not throw for it.
                if (!clips.contains(stage.animationName())) {
                    throw new IllegalStateException("No animation \"" + stage.animationName() + "\" in " + animations
                            + " (picked by controller " + controller.getName() + ")");
                }
            }
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return this.model.getTextureResource(animatable);
    }

    private static Set<String> readClipNames(ResourceLocation location) {
        // Parses the animation file from the class path on every render; GeckoLib loads its files
        // through the resource manager on reload.
        try (Reader reader = new InputStreamReader(resource(location, "animation").openStream(), StandardCharsets.UTF_8)) {
            JsonElement animations = JsonParser.parseReader(reader).getAsJsonObject().get("animations");
            if (animations == null || !animations.isJsonObject()) {
                throw new IllegalStateException("No \"animations\" object in " + location);
            }
            return animations.getAsJsonObject().keySet();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + location, e);
        }
    }

    /**
     * A resource is read from assets/namespace/path on the class path.
     */
    private static URL resource(ResourceLocation location, String kind) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        URL url = GeoEntityRenderer.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new IllegalStateException("Missing " + kind + " file " + location + " (" + path + ")");
        }
        return url;
    }
}
