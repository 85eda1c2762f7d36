// Stand-in for GeckoLib 4.x's software.bernie.geckolib.animation.RawAnimation, for running the mod here.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The clips to play one after the other, each with how it ends. Two are equal when their stages
 * are.
 */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return this.then(animationName, "play_once");
    }

    public RawAnimation thenLoop(String animationName) {
        return this.then(animationName, "loop");
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return this.then(animationName, "hold_on_last_frame");
    }

    /**
     * Loop types are plain strings here, not GeckoLib's LoopType values, and there are no wait or
     * repeat stages.
     */
    private RawAnimation then(String animationName, String loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(this.stages);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation animation && animation.stages.equals(this.stages);
    }

    @Override
    public int hashCode() {
        return this.stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + this.stages;
    }

    public static final class Stage {
        private final String animationName;
        private final String loopType;

        private Stage(String animationName, String loopType) {
            this.animationName = animationName;
            this.loopType = loopType;
        }

        public String animationName() {
            return this.animationName;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Stage stage && stage.animationName.equals(this.animationName) && stage.loopType.equals(this.loopType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.animationName, this.loopType);
        }

        @Override
        public String toString() {
            return this.animationName + " (" + this.loopType + ")";
        }
    }
}
