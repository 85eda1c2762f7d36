// Stand-in for GeckoLib 4.x's software.bernie.geckolib.animation.AnimationState, for running the mod here.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * What a controller's handler sees for one frame: the animatable, whether it is moving, and the
 * controller it answers for.
 */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;
    private final boolean isMoving;

    /**
     * Built by the host for each controller each frame.
     */
    public AnimationState(T animatable, AnimationController<T> controller, boolean isMoving) {
        this.animatable = animatable;
        this.controller = controller;
        this.isMoving = isMoving;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    public boolean isMoving() {
        return this.isMoving;
    }

    public AnimationController<T> getController() {
        return this.controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        this.controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
