// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack, for running the mod here.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A stack of pose matrices. Each transform multiplies into the top one; pushPose copies the top
 * so popPose can restore it.
 */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.addLast(new Pose(new Matrix4f()));
    }

    public void translate(double x, double y, double z) {
        this.last().pose.translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        this.last().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf quaternion) {
        this.last().pose.rotate(quaternion);
    }

    public void pushPose() {
        this.poses.addLast(new Pose(new Matrix4f(this.last().pose)));
    }

    public void popPose() {
        if (this.poses.size() == 1) {
            throw new IllegalStateException("popPose without a matching pushPose");
        }
        this.poses.removeLast();
    }

    public Pose last() {
        return this.poses.getLast();
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return this.pose;
        }
    }
}
