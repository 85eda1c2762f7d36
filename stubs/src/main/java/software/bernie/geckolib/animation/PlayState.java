// Stand-in for GeckoLib 4.x's software.bernie.geckolib.animation.PlayState, for running the mod here.
package software.bernie.geckolib.animation;

/**
 * What an animation handler answers for a frame.
 */
public enum PlayState {
    CONTINUE
}
