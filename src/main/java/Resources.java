/*
 * Loads one pak at a time into memory and reads it by offset. open reads the whole resource and
 * rewinds readOffset, readEntry walks the entries, and the sound loader continues from wherever
 * readOffset stands. Numbers in the paks are big-endian, and close drops the data.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads the paks. An image pak is a row of entries, each a 4-byte length and that many bytes. The
 * sound pak is a row of sounds, each a 6-byte header and a MIDI file. readOffset is where the
 * last read ended.
 */
public final class Resources
    {
    public static int frameCount;
    public static int readOffset;
    static byte[] data;

    public static void open(String path)
        {
        try
            {
            InputStream in = Resources.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the copy.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                {
                out.write(buffer, 0, n);
                }
            in.close();
            data = out.toByteArray();
            }
        catch (IOException e)
            {
            data = new byte[0];
            }
        readOffset = 0;
        }

    public static void close()
        {
        data = null;
        }

    static int readInt(int offset)
        {
        // Two unsigned halves make a big-endian int: bytes 00 00 01 02 give 258.
        return (readShort(offset) << 16) | readShort(offset + 2);
        }

    static int readShort(int offset)
        {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
        }

    public static byte[] readEntry(int i)
        {
        readOffset = 0;
        // Entries are found by skipping from the start. With lengths 10 and 20 before it, entry 2
        // starts at 38 and its bytes at 42.
        for (int k = 0; k < i; k++)
            {
            readOffset += 4 + readInt(readOffset);
            }
        byte[] entry = new byte[readInt(readOffset)];
        System.arraycopy(data, readOffset + 4, entry, 0, entry.length);
        // Leaves readOffset at the next entry, or at the data length after the last entry.
        readOffset += 4 + entry.length;
        return entry;
        }

    public static Image loadImage(int i)
        {
        byte[] entry = readEntry(i);
        return Image.createImage(entry, 0, entry.length);
        }

    /**
     * The data is kept as it stands: its encoding is not written out here.
     */
    public static byte[] decode(byte[] bytes)
        {
        return bytes;
        }

    /**
     * Repeats the image across the area and draws nothing outside it.
     */
    public static void tileImage(Graphics gfx, Image image, int x, int y, int width, int height,
        int anchor)
        {
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        // clipRect intersects with the current clip, so tiles never spill past either one.
        gfx.clipRect(x, y, width, height);
        for (int tileY = y; tileY < y + height; tileY += image.getHeight())
            {
            // Tiles step by the image size from x. With width 50 and a 20-pixel image they start
            // at x, x+20 and x+40, and the last is cut to 10 pixels.
            for (int tileX = x; tileX < x + width; tileX += image.getWidth())
                {
                gfx.drawImage(image, tileX, tileY, anchor);
                }
            }
        gfx.setClip(clipX, clipY, clipW, clipH);
        }
    }
