// Stand-in for the image files the servers host (icons, photos, banners): builds a small
// solid-colour PNG in memory so image loaders get a real picture to decode.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private Png() {
    }

    /** A width x height RGB image in one colour (0xRRGGBB). */
    static byte[] solid(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.writeInt(width);
        out.writeInt(height);
        out.writeByte(8); // bits per channel
        out.writeByte(2); // colour type: RGB
        out.writeByte(0); // compression: deflate
        out.writeByte(0); // filter method
        out.writeByte(0); // no interlace

        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0); // each scanline starts with its filter type: none
            for (int x = 0; x < width; x++) {
                deflater.write(rgb >> 16 & 0xff);
                deflater.write(rgb >> 8 & 0xff);
                deflater.write(rgb & 0xff);
            }
        }
        deflater.close();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(SIGNATURE);
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
