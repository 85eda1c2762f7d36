// Stand-in for Minecraft 1.21.1's com.mojang.math.Axis, for running the mod here.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * A rotation about one of the positive coordinate axes.
 */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return this.rotation((float) Math.toRadians(degrees));
    }
}
