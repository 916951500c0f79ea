/*
 * Rebuilds a bone's cubes so each face samples a fixed region of a 64-pixel texture and sits
 * slightly outside the original shape. partFor maps a bone name to a Part, and textureRect turns
 * that Part into one pixel rectangle per face direction. fit first measures one bounding box over
 * every vertex of the bone. It then places each vertex within its face's rectangle by the vertex's
 * fraction along that box, and pushes it outward by PADDING. Pivot, rotation, size, inflate and
 * mirror are carried over unchanged.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

final class KaiUniformGeometry {
    static final float PADDING = 0.01875f;

    private KaiUniformGeometry() {}

    /**
     * Matching ignores case and underscores, so "Right_Arm" gives RIGHT_ARM; unrecognised names
     * return null.
     */
    static Part partFor(String name) {
        return switch (name.toLowerCase(Locale.ROOT).replace("_", "")) {
            case "body", "boobas" -> Part.BODY;
            case "rightarm" -> Part.RIGHT_ARM;
            case "leftarm" -> Part.LEFT_ARM;
            case "rightleg" -> Part.RIGHT_LEG;
            case "leftleg" -> Part.LEFT_LEG;
            default -> null;
        };
    }

    /**
     * Both passes use the bone-wide box rather than each cube's own, so the first loop must finish
     * before any vertex is rebuilt; the result is unmodifiable.
     */
    static List<GeoCube> fit(GeoBone bone, Part part) {
        float[] min = new float[]{Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
        float[] max = new float[]{Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        for (GeoCube cube : bone.getCubes()) for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            for (GeoVertex vertex : quad.vertices()) for (int axis = 0; axis < 3; axis++) {
                float value = vertex.position().get(axis); min[axis] = Math.min(min[axis], value); max[axis] = Math.max(max[axis], value);
            }
        }
        List<GeoCube> fitted = new ArrayList<>();
        for (GeoCube cube : bone.getCubes()) {
            GeoQuad[] quads = new GeoQuad[cube.quads().length];
            for (int i = 0; i < quads.length; i++) {
                GeoQuad quad = cube.quads()[i];
                if (quad == null) continue;
                float[] rect = textureRect(part, quad);
                // Faces along X use Z for u and others use X; faces along Y use Z for v and others
                // use Y, so a NORTH face maps X to u and Y to v.
                int uAxis = quad.direction().m_122434_() == Direction.Axis.X ? 2 : 0;
                int vAxis = quad.direction().m_122434_() == Direction.Axis.Y ? 2 : 1;
                boolean reverseU = reversed(quad, uAxis, true), reverseV = reversed(quad, vAxis, false);
                GeoVertex[] vertices = new GeoVertex[quad.vertices().length];
                for (int j = 0; j < vertices.length; j++) {
                    GeoVertex source = quad.vertices()[j]; Vector3f position = source.position();
                    float u = fraction(position.get(uAxis), min[uAxis], max[uAxis]), v = fraction(position.get(vAxis), min[vAxis], max[vAxis]);
                    if (reverseU) u = 1f - u; if (reverseV) v = 1f - v;
                    Vector3f padded = new Vector3f(position);
                    // Scale outward from the bone's center so each side sits PADDING beyond the original bounds.
                    for (int axis = 0; axis < 3; axis++) {
                        float span = max[axis] - min[axis];
                        if (span > 1.0e-5f) {
                            float center = (min[axis] + max[axis]) * 0.5f;
                            // For span 8 the factor is 1.0046875, so a vertex at 4 about center 0
                            // moves to 4.01875; axes with no span stay put.
                            padded.setComponent(axis, center + (position.get(axis) - center) * (1f + (PADDING * 2f) / span));
                        }
                    }
                    // For BODY NORTH the rectangle is {20,20,8,12}, so u 0.75 gives texU
                    // (20+6)/64, or 0.25 when reversed.
                    vertices[j] = new GeoVertex(padded, (rect[0] + u * rect[2]) / 64f, (rect[1] + v * rect[3]) / 64f);
                }
                quads[i] = new GeoQuad(vertices, new Vector3f(quad.normal()), quad.direction());
            }
            fitted.add(new GeoCube(quads, cube.pivot(), cube.rotation(), cube.size(), cube.inflate(), cube.mirror()));
        }
        return List.copyOf(fitted);
    }

    private static float fraction(float value, float min, float max) {
        // Clamped to 0..1; a flat axis yields 0.5, the middle of the rectangle.
        return max - min > 1.0e-5f ? Math.max(0f, Math.min(1f, (value - min) / (max - min))) : 0.5f;
    }

    /**
     * The first vertex paired with another where both position and UV change decides: opposite
     * signs mean the texture runs against the axis. With no such pair, u defaults to not reversed
     * and v to reversed.
     */
    private static boolean reversed(GeoQuad quad, int axis, boolean horizontal) {
        GeoVertex first = quad.vertices()[0];
        for (int i = 1; i < quad.vertices().length; i++) {
            GeoVertex next = quad.vertices()[i]; float delta = next.position().get(axis) - first.position().get(axis);
            float uvDelta = horizontal ? next.texU() - first.texU() : next.texV() - first.texV();
            if (Math.abs(delta) > 1.0e-5f && Math.abs(uvDelta) > 1.0e-5f) return delta * uvDelta < 0f;
        }
        return !horizontal;
    }

    /**
     * Returns {x, y, width, height} in pixels: UP then DOWN on the top row, then EAST, NORTH,
     * WEST, SOUTH left to right one depth lower.
     */
    private static float[] textureRect(Part p, GeoQuad quad) {
        return switch (quad.direction()) {
            case NORTH -> new float[]{p.u + p.depth, p.v + p.depth, p.width, p.height};
            case EAST -> new float[]{p.u, p.v + p.depth, p.depth, p.height};
            case SOUTH -> new float[]{p.u + 2 * p.depth + p.width, p.v + p.depth, p.width, p.height};
            case WEST -> new float[]{p.u + p.depth + p.width, p.v + p.depth, p.depth, p.height};
            case UP -> new float[]{p.u + p.depth, p.v, p.width, p.depth};
            case DOWN -> new float[]{p.u + p.depth + p.width, p.v, p.width, p.depth};
        };
    }

    /**
     * Each constant gives its box's top-left texture corner and its width, height and depth in
     * pixels.
     */
    enum Part {
        BODY(16, 16, 8, 12, 4), RIGHT_ARM(40, 16, 4, 12, 4), LEFT_ARM(32, 48, 4, 12, 4), RIGHT_LEG(0, 16, 4, 12, 4), LEFT_LEG(16, 48, 4, 12, 4);
        final int u, v, width, height, depth;
        Part(int u, int v, int width, int height, int depth) { this.u = u; this.v = v; this.width = width; this.height = height; this.depth = depth; }
    }
}
