// Stand-in for Minecraft 1.20.1: NativeImage, an image held in a BufferedImage; pixels are packed ABGR.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    /**
     * The clear flag is ignored and pixels always start zeroed, unlike Minecraft, which leaves
     * them uninitialized when clear is false.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** Reads a PNG. */
    public static NativeImage m_85058_(InputStream stream) throws IOException {
        if (stream == null) throw new IOException("No image stream");
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Not a readable image");
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(read, 0, 0, null);
        return new NativeImage(argb);
    }

    /** Pixel as alpha, blue, green, red from the high byte down. */
    public int m_84985_(int x, int y) {
        return swapRedBlue(image.getRGB(x, y));
    }

    public void m_84988_(int x, int y, int abgr) {
        image.setRGB(x, y, swapRedBlue(abgr));
    }

    private static int swapRedBlue(int pixel) {
        return pixel & 0xFF00FF00 | (pixel & 0xFF) << 16 | (pixel >> 16) & 0xFF;
    }

    /**
     * Frees nothing, unlike Minecraft's native image buffer.
     */
    @Override
    public void close() {
    }
}
