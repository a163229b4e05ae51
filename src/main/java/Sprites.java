/*
 * Holds a screen's images in the order they were added and draws one by index, either at its
 * top-left corner or anchored inside a rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The images of a screen, drawn by index.
 */
public final class Sprites
    {
    public Image[] images = new Image[0];

    public void addImage(Image image)
        {
        // The array grows by one on each call, so the n-th image added has index n-1.
        Image[] grown = new Image[images.length + 1];
        System.arraycopy(images, 0, grown, 0, images.length);
        grown[images.length] = image;
        images = grown;
        }

    public int getWidth(int i)
        {
        return images[i].getWidth();
        }

    public int getHeight(int i)
        {
        return images[i].getHeight();
        }

    public void drawFrame(Graphics gfx, int i, int x, int y)
        {
        gfx.drawImage(images[i], x, y, Graphics.TOP | Graphics.LEFT);
        }

    /**
     * Draws image i at the point of the rectangle that the anchor names, with the transform given.
     */
    public void drawInRect(Graphics gfx, int i, int x, int y, int width, int height,
        int transform, int anchor)
        {
        // Moves x and y to the anchor's point in the rectangle. With HCENTER, x 10 and width 100
        // give 60, and drawRegion then centres the image on that point.
        if ((anchor & Graphics.HCENTER) != 0)
            {
            x += width >> 1;
            }
        else if ((anchor & Graphics.RIGHT) != 0)
            {
            x += width;
            }

        if ((anchor & Graphics.VCENTER) != 0)
            {
            y += height >> 1;
            }
        else if ((anchor & Graphics.BOTTOM) != 0)
            {
            y += height;
            }

        // The whole image is drawn; with a rotating transform, the anchor applies to the turned
        // size.
        gfx.drawRegion(images[i], 0, 0, getWidth(i), getHeight(i), transform, x, y, anchor);
        }
    }
