/*
 * Stand-in for the two book-jacket services the app's covers come from (the payload's bookJacketProvider):
 *   "syndetics": GET {base}/syndetics/index.php?client=CLIENT&isbn=ISBN/LC.GIF&upc=UPC&oclc=OCLC
 *   "dordevia":  GET {base}/dordevia/jacket?userID=USER&password=PASSWORD&Type=L&isbn=ISBN&upc=UPC
 * Each answers the cover of the title with that ISBN as a PNG (no title of the data has a UPC): a plain
 * placeholder of one solid colour per title, the colour data/extras.json's "covers" gives it (the titles are the
 * shared records' of data/discovery-records.json), so that a wrong title's cover shows as a wrong colour. A title
 * without a cover, or a wrong client / user id / password, gets 404 / 403 and no image. Read-only.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class CoversStub {

    /** The size of every cover (2:3, as the app's cover views are). */
    static final int WIDTH = 80;
    static final int HEIGHT = 120;

    static void install(StubServer server) {
        server.handle("/syndetics/index.php", CoversStub::syndetics);
        server.handle("/dordevia/jacket", CoversStub::dordeVia);
    }

    private static StubServer.Response syndetics(StubServer.Request request) throws Exception {
        JSONObject extras = ReviewsStub.extras();
        if (!extras.getJSONObject("accounts").getString("syndetics").equals(request.param("client"))) {
            return StubServer.Response.text(403, "text/plain", "unknown client");
        }
        // The ISBN carries the image wanted after a slash: ISBN/SC.GIF, /MC.GIF or /LC.GIF.
        String isbn = request.param("isbn");
        if (isbn != null && isbn.contains("/")) {
            isbn = isbn.substring(0, isbn.indexOf('/'));
        }
        return cover(extras, isbn);
    }

    private static StubServer.Response dordeVia(StubServer.Request request) throws Exception {
        JSONObject extras = ReviewsStub.extras();
        JSONObject account = extras.getJSONObject("accounts").getJSONObject("dordevia");
        if (!account.getString("user").equals(request.param("userID"))
                || !account.getString("password").equals(request.param("password"))) {
            return StubServer.Response.text(403, "text/plain", "invalid user id or password");
        }
        return cover(extras, request.param("isbn"));
    }

    private static StubServer.Response cover(JSONObject extras, String isbn) throws Exception {
        JSONObject covers = extras.getJSONObject("covers");
        if (isbn == null || !covers.has(isbn)) {
            return StubServer.Response.text(404, "text/plain", "no cover");
        }
        int rgb = Integer.parseInt(covers.getString(isbn).substring(1), 16);
        return new StubServer.Response(200, "image/png", png(WIDTH, HEIGHT, rgb));
    }

    /** A PNG of one colour (8-bit RGB). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels, new Deflater(9))) {
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream chunk = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        chunk.writeInt(data.length);
        chunk.write(name);
        chunk.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        chunk.writeInt((int) crc.getValue());
    }
}
