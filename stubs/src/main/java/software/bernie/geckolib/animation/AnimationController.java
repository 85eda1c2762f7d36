// Stand-in for GeckoLib 4.x's software.bernie.geckolib.animation.AnimationController, for running the mod here.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * A named channel whose handler picks the animation to play each frame. Nothing is played here:
 * the controller only keeps what was picked and the speed it was given.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private double animationSpeed = 1.0D;
    private RawAnimation currentRawAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return this.name;
    }

    public void setAnimation(RawAnimation rawAnimation) {
        this.currentRawAnimation = rawAnimation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentRawAnimation;
    }

    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    /**
     * The host's frame step: runs the handler once for this frame.
     */
    public PlayState process(boolean isMoving) {
        return this.stateHandler.handle(new AnimationState<>(this.animatable, this, isMoving));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
