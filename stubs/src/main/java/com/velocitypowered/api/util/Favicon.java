// Velocity API stand-in.
package com.velocitypowered.api.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/** A favicon as a data:image/png;base64 URL. */
public record Favicon(String base64Url) {
    /**
     * Accepts any size; Velocity's create rejects images not 64x64.
     */
    public static Favicon create(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Favicon("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
    }
}
