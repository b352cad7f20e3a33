package com.lorrabex.scan;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Small panorama pictures (2:1 JPEG), a different colour for each name, as a camera would leave them. */
public final class Pictures {
    private Pictures() {
    }

    public static byte[] jpeg(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, new Color(name.hashCode() & 0xFF, x * 4, y * 8).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
