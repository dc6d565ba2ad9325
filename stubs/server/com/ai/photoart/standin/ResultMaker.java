// Stand-in for the backend's AI models: makes a task's result from the task's own input with plain
// image work (javax.imageio): an uploaded photo comes back colour-inverted, a prompt comes back drawn as text.
package com.ai.photoart.standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

final class ResultMaker {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final class Result {
        final byte[] bytes;
        final String contentType;
        final String extension;
        final String summary;

        Result(byte[] bytes, String contentType, String extension, String summary) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.extension = extension;
            this.summary = summary;
        }
    }

    private ResultMaker() {
    }

    /**
     * A photo comes back with its colours inverted; anything ImageIO can't read (a video, audio) comes back
     * as it was sent.
     */
    static Result fromInput(byte[] input, String contentType) throws IOException {
        BufferedImage image = read(input);
        if (image == null) {
            String type = contentType != null && !contentType.isEmpty() ? contentType : "application/octet-stream";
            String ext = type.contains("/") ? type.substring(type.indexOf('/') + 1).replaceAll("[^a-z0-9]", "") : "bin";
            return new Result(input, type, ext.isEmpty() ? "bin" : ext, "copy of the " + input.length + "-byte input");
        }
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                out.setRGB(x, y, ~image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        return new Result(write(out, "png"), "image/png", "png",
                "inverted " + image.getWidth() + "x" + image.getHeight() + " photo");
    }

    /**
     * A prompt-only task: the prompt drawn as text on a colour taken from the prompt.
     */
    static Result fromPrompt(String prompt) throws IOException {
        String text = prompt == null || prompt.isEmpty() ? "(empty prompt)" : prompt;
        int size = 512;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x404040 | (text.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        FontMetrics fm = g.getFontMetrics();
        int y = 60;
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            if (fm.stringWidth(line + " " + word) > size - 60 && line.length() > 0) {
                g.drawString(line.toString(), 30, y);
                y += fm.getHeight();
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        g.drawString(line.toString(), 30, y);
        g.dispose();
        return new Result(write(image, "png"), "image/png", "png", "picture of the prompt: " + text);
    }

    /**
     * Re-encodes a photo as "jpg"/"jpeg", "png" or "webp"-less formats ImageIO writes; unknown formats give jpg.
     */
    static Result convert(byte[] input, String format, int quality) throws IOException {
        BufferedImage image = read(input);
        if (image == null) {
            throw new IOException("not an image");
        }
        String f = format == null ? "jpg" : format.toLowerCase(Locale.ROOT).replace("jpeg", "jpg");
        if (!f.equals("png")) {
            f = "jpg";
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, Color.WHITE, null);
        g.dispose();
        return new Result(write(rgb, f), f.equals("png") ? "image/png" : "image/jpeg", f, "converted to " + f);
    }

    static int[] imageSize(byte[] input) throws IOException {
        BufferedImage image = read(input);
        return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
    }

    /**
     * Face boxes as {x, y, width, height}: the bounding box of the skin-coloured pixels, when there are enough.
     */
    static List<int[]> faceBoxes(byte[] input) throws IOException {
        List<int[]> boxes = new ArrayList<>();
        BufferedImage image = read(input);
        if (image == null) {
            return boxes;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                if (r > 95 && gr > 40 && b > 20 && r > gr && r > b && r - Math.min(gr, b) > 15) {
                    count++;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (count > image.getWidth() * image.getHeight() / 50) {
            boxes.add(new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1});
        }
        return boxes;
    }

    /**
     * A short reading of a photo: size, brightness and main colour.
     */
    static String describe(byte[] input) throws IOException {
        BufferedImage image = read(input);
        if (image == null) {
            return "not a photo (" + input.length + " bytes)";
        }
        long r = 0, g = 0, b = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xFF;
                g += (rgb >> 8) & 0xFF;
                b += rgb & 0xFF;
            }
        }
        int ar = (int) (r / n), ag = (int) (g / n), ab = (int) (b / n);
        int brightness = (ar * 299 + ag * 587 + ab * 114) / 2550;
        return image.getWidth() + "x" + image.getHeight() + " px, brightness " + brightness
                + "/100, main colour #" + String.format(Locale.ROOT, "%02X%02X%02X", ar, ag, ab)
                + ", " + faceBoxes(input).size() + " face region(s)";
    }

    private static BufferedImage read(byte[] input) throws IOException {
        if (input == null || input.length == 0) {
            return null;
        }
        return ImageIO.read(new ByteArrayInputStream(input));
    }

    private static byte[] write(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
