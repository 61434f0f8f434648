// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Minecraft 1.21.1): a stack of pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Only the identity pose exists here; real PoseStack adds pushPose, popPose and transforms.
 */
public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public Pose last() {
        return poseStack.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
