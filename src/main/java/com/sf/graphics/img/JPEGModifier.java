/*
 * Draws repeated text over a BufferedImage in place, through the image's own Graphics2D, and
 * returns the same image object. addTextAsWaterMarkToImg uses getMarquee to turn the words into
 * two lines and lays them out in alternating rows of a grid at half opacity. watermark instead
 * rotates one text outline by 45 degrees, then strokes and fills it down successive columns with a
 * faint gradient paint.
 */
package com.sf.graphics.img;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class JPEGModifier {

    /**
     * Builds the two marquee lines: all words joined by spaces, and the words in reverse order
     * without the first one, because the loop stops at index 1. For {"A","B","C"} this gives "A B
     * C" and "C B". A single word gives an empty second line.
     */
    private static String[] getMarquee(String[] strings) {
        StringBuilder sb = new StringBuilder();
        String ret[] = new String[2];
        for (String txt : strings) {
            sb.append(txt)
                    .append(" ");
        }
        ret[0] = sb.toString().trim();
        sb = new StringBuilder();
        for (int i = strings.length - 1; i > 0; i--) {
            sb.append(strings[i]).append(" ");
        }
        ret[1] = sb.toString().trim();
        return ret;
    }

    public BufferedImage addTextAsWaterMarkToImg(String[] text, BufferedImage img) throws IOException {
        if (img == null) return img;
        if(text == null || text.length == 0) return img;

        Graphics2D g2d = img.createGraphics();

        //set the opacity of the graphics
        AlphaComposite disabled = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        g2d.setComposite(disabled);


        g2d.setFont(new Font("monospaced", Font.PLAIN, 10));

        g2d.setColor(Color.LIGHT_GRAY);

        String[] marquee = getMarquee(text);

        FontMetrics fmetrics = g2d.getFontMetrics(g2d.getFont());
        int width = fmetrics.stringWidth(marquee[0]); //don't use fmetrics.charsWidth
        int height = fmetrics.getHeight();

        int x, y;
        x = y = 0;

        int wi = img.getWidth();
        int wl = img.getHeight();
        // The column and row counts come from dividing the image by one text cell. A forward line
        // of zero pixel width makes this division throw ArithmeticException.
        int l = wi / width;
        int c = wl / height;

        // columns of alternating marquee lines across the whole image
        for (int cl = 0; cl <= l; cl++) {
            y = 10;
            // Rows start at baseline 10 and step by 1.5 line heights, with even rows drawing the
            // forward line; with height 13 the baselines run 10, 29, 48. The outer loop runs l+1
            // times at 1.2-width steps, so its last columns may fall past the right edge.
            for (int cc = 0; cc < c; cc++) {
                if (cc % 2 == 0) {
                    g2d.drawString(marquee[0], x, y);
                } else {
                    g2d.drawString(marquee[1], x, y);
                }
                y = (int) (y + height * 1.5);
            }
            x = (int) (x + width * 1.2);
        }

        //frees up resources
        g2d.dispose();

        return img;

    }

    public BufferedImage watermark(BufferedImage image, String watermarkText) {

        //create a graphics/2d object and prepare to add some text
        Graphics2D g2d = image.createGraphics();
        g2d.scale(1d, 1d);
        g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Font font = new Font("SansSerif", Font.PLAIN, 10);
        GlyphVector gv = font.createGlyphVector(g2d.getFontRenderContext(), watermarkText);
        Rectangle visualRect = gv.getPixelBounds(g2d.getFontRenderContext(), 0, 0);
        Shape fontOutline = gv.getOutline();
        double fontWidth = visualRect.getWidth();
        double fontHeight = visualRect.getHeight();

        AffineTransform toCenterAt = AffineTransform.getRotateInstance(Math.PI / 4.0);
        Shape transformedOutline = toCenterAt.createTransformedShape(fontOutline);

        GradientPaint fillPaint = new GradientPaint(0, 0,
                new Color(0.0f, 0.0f, 0.0f, 0.1f),
                image.getWidth() / 2, image.getHeight() / 2,
                new Color(1.0f, 1.0f, 1.0f, 0.1f));
        g2d.setPaint(fillPaint);
        g2d.setStroke(new BasicStroke(0.5f));

        // vertical step of the rotated text, horizontal step between columns
        double dx = Math.sqrt((fontWidth * fontWidth) / 2) + 5;
        double dy = fontHeight * 3.0;
        // Starting one step before the edge means partly visible tiles at the top and left are
        // still drawn.
        double x = -dy;
        while (x < image.getWidth()) {
            double y = -dx;
            while (y < image.getHeight()) {
                g2d.draw(transformedOutline);
                g2d.fill(transformedOutline);
                g2d.translate(0, dx);
                y += dx;
            }
            // After n inner draws, y equals (n-1)*dx while the origin has moved down n*dx.
            // Subtracting y+dx therefore returns the origin to the column top before it shifts
            // right by dy.
            g2d.translate(dy, -(y + dx));
            x += dy;
        }

        //frees up resources
        g2d.dispose();

        return image;

    }
}
