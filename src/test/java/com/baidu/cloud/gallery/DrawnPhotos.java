/*
 * Builds small test images in memory with AWT and encodes each one as JPEG bytes through the
 * private jpeg helper. write stores such bytes in a file and creates its parent folders first.
 */
package com.baidu.cloud.gallery;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Test helper: small JPEGs, a drawn face (light oval with eyes; shade varies it slightly) or a landscape. */
public final class DrawnPhotos {
    private DrawnPhotos() {
    }

    /**
     * Draws a 160 by 200 image: a dark background, a light oval, two dark eye ovals and a mouth
     * bar. shade adds to the background's red and the oval's green, so face(0) and face(6) differ
     * only slightly. Color rejects channels outside 0 to 255, so shade must stay between -30
     * (30+shade) and 65 (190+shade).
     */
    public static byte[] face(int shade) throws IOException {
        BufferedImage img = new BufferedImage(160, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(30 + shade, 30, 40));
        g.fillRect(0, 0, 160, 200);
        g.setColor(new Color(230, 190 + shade, 160));
        g.fillOval(30, 30, 100, 140);
        g.setColor(Color.BLACK);
        g.fillOval(55, 80, 14, 10);
        g.fillOval(91, 80, 14, 10);
        g.fillRect(65, 135, 30, 6);
        return jpeg(img);
    }

    /**
     * A 200 by 120 image split at row 60, blue above and green below.
     */
    public static byte[] landscape() throws IOException {
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(120, 180, 250));
        g.fillRect(0, 0, 200, 60);
        g.setColor(new Color(40, 120, 40));
        g.fillRect(0, 60, 200, 60);
        return jpeg(img);
    }

    /**
     * f must have a parent: getParentFile gives null for a bare name, and mkdirs would then throw.
     */
    public static File write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
