/*
 * Stand-in for the vendor's servers: the image verify codes ("captchas") of the account server
 * (user/VaildCode) and of the pay proxy (verifycode.aspx). Each code is a PNG drawn with java.awt
 * from its digits, kept by id until it is checked once.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class ImageCodes {

    /** CodeID -> text of the codes not yet checked. Guarded by StandInServer.LOCK. */
    private static final Map<String, String> pending = new HashMap<String, String>();
    static String lastId;
    static String lastText;
    private static int next = 1;

    /** 5x7 dot glyphs of the digits, so no font is needed on the machine. */
    private static final String[] GLYPHS = {
        "01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11110000010000101110000010000111110",
        "00010001100101010010111110001000010", "11111100001111000001000011000101110",
        "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100",
    };

    private ImageCodes() {
    }

    /** Issues a new 4-digit code; returns {CodeID, Base64 of the PNG}. */
    static String[] issue() throws java.io.IOException {
        String id = String.valueOf(next++) + StandInServer.digits(4);
        String text = StandInServer.digits(4);
        pending.put(id, text);
        lastId = id;
        lastText = text;
        StandInServer.log("image code " + id + " = " + text);
        return new String[] { id, Base64.getEncoder().encodeToString(png(text)) };
    }

    /** True when the code matches; a code is used up by its first check, right or wrong. */
    static boolean check(String id, String text) {
        String expected = id == null ? null : pending.remove(id);
        return expected != null && text != null && expected.equals(text.trim());
    }

    static String textOf(String id) {
        return pending.get(id);
    }

    /** A 160x60 PNG (twice the size it is shown at) of the digits on a light ground, with noise. */
    private static byte[] png(String text) throws java.io.IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int w = 160, h = 60, dot = 5;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + StandInServer.RANDOM.nextInt(80), 150 + StandInServer.RANDOM.nextInt(80), 200));
            g.drawLine(StandInServer.RANDOM.nextInt(w), StandInServer.RANDOM.nextInt(h),
                    StandInServer.RANDOM.nextInt(w), StandInServer.RANDOM.nextInt(h));
        }
        for (int c = 0; c < text.length(); c++) {
            String glyph = GLYPHS[text.charAt(c) - '0'];
            int x0 = 14 + c * 36, y0 = 6 + StandInServer.RANDOM.nextInt(14);
            g.setColor(new Color(20 + StandInServer.RANDOM.nextInt(60), 40, 90 + StandInServer.RANDOM.nextInt(80)));
            for (int i = 0; i < 35; i++) {
                if (glyph.charAt(i) == '1') {
                    g.fillRect(x0 + (i % 5) * dot, y0 + (i / 5) * dot, dot, dot);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
