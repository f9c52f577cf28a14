// Stand-in for Mojang's NativeImage: an image read from PNG bytes.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    private final BufferedImage image;

    /**
     * Wraps a BufferedImage; Mojang's class keeps pixels in native memory instead.
     */
    public NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not a readable image");
        return new NativeImage(image);
    }

    public int getWidth() { return image.getWidth(); }
    public BufferedImage image() { return image; }
}
