// Stand-in for GeckoLib 4.x's software.bernie.geckolib.animatable.GeoAnimatable, for running the mod here.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/**
 * Something GeckoLib animates: it names its controllers and keeps the cache that holds them.
 */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
