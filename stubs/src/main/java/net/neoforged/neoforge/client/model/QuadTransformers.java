// Stand-in for net.neoforged.neoforge.client.model.QuadTransformers (NeoForge 21.1): applying(Transformation).
package net.neoforged.neoforge.client.model;

import com.mojang.math.Transformation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class QuadTransformers {
    private QuadTransformers() {
    }

    // Moves each vertex position by the matrix and turns the packed normals (bytes x, y, z) with it.
    public static IQuadTransformer applying(Transformation transform) {
        Matrix4f matrix = transform.getMatrix();
        Matrix3f normalMatrix = matrix.normal(new Matrix3f());
        return quad -> {
            int[] vertices = quad.getVertices();
            for (int vertex = 0; vertex < 4; vertex++) {
                int offset = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                // transformPosition treats w as 1 and never divides by the result, while NeoForge
                // divides each position by its transformed w, so the two agree only for
                // non-projective matrices.
                Vector3f position = matrix.transformPosition(Float.intBitsToFloat(vertices[offset]),
                        Float.intBitsToFloat(vertices[offset + 1]), Float.intBitsToFloat(vertices[offset + 2]),
                        new Vector3f());
                vertices[offset] = Float.floatToRawIntBits(position.x);
                vertices[offset + 1] = Float.floatToRawIntBits(position.y);
                vertices[offset + 2] = Float.floatToRawIntBits(position.z);
                int normalOffset = vertex * IQuadTransformer.STRIDE + IQuadTransformer.NORMAL;
                int packed = vertices[normalOffset];
                if ((packed & 0xFFFFFF) != 0) {
                    Vector3f normal = normalMatrix.transform(((byte) packed) / 127F, ((byte) (packed >> 8)) / 127F,
                            ((byte) (packed >> 16)) / 127F, new Vector3f()).normalize();
                    vertices[normalOffset] = (packed & 0xFF000000) | (((byte) (normal.x * 127F)) & 0xFF)
                            | ((((byte) (normal.y * 127F)) & 0xFF) << 8) | ((((byte) (normal.z * 127F)) & 0xFF) << 16);
                }
            }
        };
    }
}
