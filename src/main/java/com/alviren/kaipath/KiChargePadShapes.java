package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One collision/outline shape per 2×2 part, for every horizontal facing, built once.
 *  Each cell is a full-width base slab plus a small post in its outer corner. */
public final class KiChargePadShapes {

    /**
     * Full-width base, 3 pixels tall.
     */
    private static final VoxelShape SLAB = Shapes.m_83048_(0, 0, 0, 1, 0.1875, 1);
    /** Indexed by part, then facing. */
    private static final List<EnumMap<Direction, VoxelShape>> SHAPES = build();

    private KiChargePadShapes() {
    }

    public static VoxelShape shape(int part, Direction facing) {
        // Part must be 0-3 and facing horizontal, or this throws or returns null.
        return SHAPES.get(part).get(facing);
    }

    private static List<EnumMap<Direction, VoxelShape>> build() {
        // Post bounds {minX, minZ, maxX, maxZ} in pixels for a pad facing north.
        double[][] posts = {
                {0, 14, 2, 16},
                {0, 0, 2, 2},
                {14, 14, 16, 16},
                {14, 0, 16, 2}
        };
        List<EnumMap<Direction, VoxelShape>> shapes = new ArrayList<>();
        for (int part = 0; part < 4; part++) {
            double[] post = posts[part];
            // Each post is one pixel tall and sits on top of the slab, from 3 to 4 pixels up.
            VoxelShape base = Shapes.m_83110_(SLAB,
                    Shapes.m_83048_(post[0] / 16, 0.1875, post[1] / 16,
                            post[2] / 16, 0.25, post[3] / 16));
            EnumMap<Direction, VoxelShape> perFacing = new EnumMap<>(Direction.class);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                perFacing.put(facing, rotate(base, steps(facing)));
            }
            shapes.add(perFacing);
        }
        return shapes;
    }

    /** Clockwise quarter turns from NORTH to {@code facing} (east = 1 step). */
    private static int steps(Direction facing) {
        // The & 3 keeps a negative difference in 0-3.
        return (facing.m_122416_() - Direction.NORTH.m_122416_()) & 3;
    }

    private static VoxelShape rotate(VoxelShape shape, int steps) {
        if (steps == 0) return shape;
        VoxelShape result = shape;
        for (int i = 0; i < steps; i++) result = rotateOnce(result);
        return result;
    }

    /** (x, z) -> (1 - z, x): a clockwise quarter turn, north to east. */
    private static VoxelShape rotateOnce(VoxelShape shape) {
        VoxelShape rotated = Shapes.m_83040_();
        for (AABB box : shape.m_83299_()) {
            // Example: post x 0-2, z 14-16 (pixels) maps to x 0-2, z 0-2. Taking 1 - max as the
            // new min keeps every box's min below its max.
            rotated = Shapes.m_83110_(rotated, Shapes.m_83048_(
                    1 - box.f_82293_, box.f_82289_, box.f_82288_,
                    1 - box.f_82290_, box.f_82292_, box.f_82291_));
        }
        return rotated;
    }
}
