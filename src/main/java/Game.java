/*
 * Runs the frame loop on its own thread and keeps the static state that the scenes share. Each
 * frame passes the keys gathered since the last frame to the scene's update, then repaints and
 * waits for paint to finish before it counts the frame and sleeps. Update, paint, the first scene
 * load and key capture all lock Game.class, so the loop thread and the event thread never overlap
 * inside a frame. Records 0 and 1 live in stores named record0 and record1 as lists of ints, each
 * list preceded by its length; loadRecord fills the arrays from them and saveRecord writes them
 * back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and its loop, with the state that the screens share: the view, keys, records,
 * sound settings and the start dialog.
 */
public final class Game extends Canvas implements Runnable
    {
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Half the view size, rounded down: 120 and 160 for a 240 by 320 canvas; the start dialog is
     * placed around this point.
     */
    public static int centerX;
    public static int centerY;

    public static int frameDelay;
    /**
     * Set by hideNotify and pauseApp; while it is set, soft key presses latch nothing.
     */
    public static boolean paused;
    public static boolean soundEnabled;
    public static byte[] sharedData;

    public static int menuState;
    public static int dialogType;

    static Scene scene;
    boolean running = true;

    /**
     * The bits follow keyPressed's table, for example 0x4000 for UP and 0x10000 for the confirm
     * soft key. Soft keys instead use bit -keyCode, which is bit 6 or bit 7.
     */
    private static int newKeys;    //pressed since the last update
    private static int frameKeys;  //seen by this update
    private static int softKeys;   //latched until cleared

    //record 0 holds preferences and options, record 1 the values
    private static int[] preferences = new int[4];
    private static int[] options = new int[4];
    private static int[] values = new int[0];

    private static Sprites dialogSprites;
    private static int[] dialogImages = new int[2];
    private static int dialogSelection;

    public void run()
        {
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
        // The first scene is loaded under the lock, so an early paint sees either no scene or a
        // fully loaded one.
        synchronized (Game.class)
            {
            scene = new LogoScreen();
            scene.load();
            }

        while (running)
            {
            // Scenes are updated and painted under one lock, so a paint never sees half a frame.
            synchronized (Game.class)
                {
                // Taking the snapshot under the lock hands every press since the last frame to
                // exactly this update. A press that arrives during update waits in newKeys for the
                // next frame.
                frameKeys = newKeys;
                newKeys = 0;
                if (scene != null)
                    {
                    scene.update();
                    }
                }
            // serviceRepaints blocks until paint has run, so frameCount only counts frames that
            // were both updated and drawn.
            repaint();
            serviceRepaints();
            Resources.frameCount++;
            try
                {
                Thread.sleep(frameDelay);
                }
            catch (InterruptedException e)
                {
                }
            }
        }

    protected void paint(Graphics gfx)
        {
        synchronized (Game.class)
            {
            if (scene != null)
                {
                scene.paint(gfx);
                }
            else
                {
                fillScreen(gfx, 0xFF000000);
                }
            }
        }

    /**
     * Any id other than 2 leaves scene null, so the loop skips update and paint fills the view
     * black until another scene is set.
     */
    public static void changeScene(int id)
        {
        // Scene 2 is the cover; the play scene (10) is not part of this source.
        scene = id == 2 ? new CoverScreen() : null;
        if (scene != null)
            {
            scene.load();
            }
        }

    public static void fillScreen(Graphics gfx, int argb)
        {
        // setColor takes 0xRRGGBB, so the alpha byte is masked off; 0xFF000000 paints black.
        gfx.setColor(argb & 0xFFFFFF);
        gfx.fillRect(viewX, viewY, viewWidth, viewHeight);
        }

    protected void hideNotify()
        {
        paused = true;
        }

    protected void keyPressed(int keyCode)
        {
        int bit;
        switch (keyCode)
            {
            case KEY_NUM2: bit = 0x10; break;
            case KEY_NUM5: bit = 0x20; break;
            case KEY_NUM8: bit = 0x40; break;
            // Soft key codes are matched before game actions, so a device that maps them to an
            // action still sets only their own bit.
            case Keys.confirm: bit = 0x10000; break;
            case Keys.back: bit = 0x20000; break;
            default:
                switch (getGameAction(keyCode))
                    {
                    case UP: bit = 0x4000; break;
                    case DOWN: bit = 0x8000; break;
                    case FIRE: bit = 0x40000; break;
                    default: bit = 1;
                    }
            }
        synchronized (Game.class)
            {
            newKeys |= bit;
            // A press that resumes from pause is not passed on, so it latches no soft key.
            if (!paused && (keyCode == Keys.confirm || keyCode == Keys.back))
                {
                softKeys |= 1 << -keyCode;
                }
            }
        }

    /**
     * Reads the snapshot taken at the start of the frame, so a press stays visible for one whole
     * update and is gone in the next.
     */
    public static boolean isKeyPressed(int mask)
        {
        return (frameKeys & mask) != 0;
        }

    public static boolean isSoftKeyPressed(int keyCode)
        {
        return (softKeys & (1 << -keyCode)) != 0;
        }

    /**
     * A static synchronized method locks Game.class, the same lock keyPressed holds, so a clear
     * cannot lose a press that is being latched.
     */
    public static synchronized void clearSoftKey(int keyCode)
        {
        softKeys &= ~(1 << -keyCode);
        }

    /**
     * A missing store, a short record or a negative count throws and returns false. Arrays that
     * were not yet replaced keep their old values.
     */
    public static boolean loadRecord(int n)
        {
        try
            {
            RecordStore store = RecordStore.openRecordStore("record" + n, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            if (n == 0)
                {
                // The order matches saveRecord. If reading options fails, preferences already hold
                // the new values.
                preferences = readInts(in);
                options = readInts(in);
                soundEnabled = preferences[0] != 0;
                }
            else
                {
                values = readInts(in);
                }
            return true;
            }
        catch (Exception e)
            {
            return false;
            }
        }

    private static int[] readInts(DataInputStream in) throws Exception
        {
        int[] ints = new int[in.readInt()];
        for (int i = 0; i < ints.length; i++)
            {
            ints[i] = in.readInt();
            }
        return ints;
        }

    public static void createRecord(int n)
        {
        saveRecord(n);
        }

    /**
     * Stores record n as it stands in memory, creating it when it is missing.
     */
    public static void saveRecord(int n)
        {
        try
            {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Each array is written as its length followed by its ints, so record 0 with two
            // arrays of four is 10 ints, or 40 bytes.
            int[][] parts = n == 0 ? new int[][] {preferences, options} : new int[][] {values};
            for (int p = 0; p < parts.length; p++)
                {
                out.writeInt(parts[p].length);
                for (int i = 0; i < parts[p].length; i++)
                    {
                    out.writeInt(parts[p][i]);
                    }
                }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("record" + n, true);
            // The first record added to a new store gets id 1, which is the id that loadRecord and
            // setRecord use.
            if (store.getNumRecords() == 0)
                {
                store.addRecord(record, 0, record.length);
                }
            else
                {
                store.setRecord(1, record, 0, record.length);
                }
            store.closeRecordStore();
            }
        catch (Exception e)
            {
            }
        }

    public static void setPreference(int i, int value)
        {
        preferences[i] = value;
        soundEnabled = preferences[0] != 0;
        }

    public static void setOption(int i, int value)
        {
        options[i] = value;
        }

    public static int getOption(int i)
        {
        return options[i];
        }

    public static void initValues(int count, int initial)
        {
        values = new int[count];
        for (int i = 0; i < count; i++)
            {
            values[i] = initial;
            }
        }

    public static void setValue(int i, int value)
        {
        values[i] = value;
        }

    /**
     * The volume is set to volume when enabled is not 0, else to 0.
     */
    public static void setupAudio(int channel, int enabled, int volume)
        {
        Sound.setVolume(enabled != 0 ? volume : 0);
        }

    /**
     * Keeps the images of the start dialog's two answers: first new game, second continue.
     */
    public static void setDialogSprites(Sprites sprites, int first, int second)
        {
        dialogSprites = sprites;
        dialogImages[0] = first;
        dialogImages[1] = second;
        }

    public static void setMenuState(int state)
        {
        menuState = state;
        if (state == 1)
            {
            dialogSelection = 0;
            }
        }

    /**
     * 3 for the first answer, 4 for the second, -2 for back, else -1.
     */
    public static int pollDialog()
        {
        // 16400 is 0x4000|0x10 (UP or keypad 2) and 32832 is 0x8000|0x40 (DOWN or keypad 8). With
        // two answers either direction flips the highlight, and both in one frame flip it only
        // once.
        if (isKeyPressed(16400 | 32832))
            {
            dialogSelection ^= 1;
            }
        // 327712 is 0x40000|0x10000|0x20: FIRE, the confirm soft key or keypad 5. It is tested
        // before back, so with selection 1 a frame holding both returns 4.
        if (isKeyPressed(327712))
            {
            return 3 + dialogSelection;
            }
        return isKeyPressed(131072) ? -2 : -1;
        }

    public static void drawDialog(Graphics gfx)
        {
        for (int i = 0; i < 2; i++)
            {
            Image image = dialogSprites.images[dialogImages[i]];
            int x = centerX - (image.getWidth() >> 1);
            // Stacks the answers around centerY with a 4-pixel gap. For height 20 and centerY 160,
            // the first spans 138 to 157 and the second starts at 162.
            int y = centerY - 2 - image.getHeight() + i * (image.getHeight() + 4);
            dialogSprites.drawFrame(gfx, dialogImages[i], x, y);
            if (i == dialogSelection)
                {
                gfx.setColor(0xFFFFFF);
                // drawRect covers width+1 pixels, so a frame from x-2 to x+width+1 leaves one
                // clear pixel on each side of the image.
                gfx.drawRect(x - 2, y - 2, image.getWidth() + 3, image.getHeight() + 3);
                }
            }
        }
    }
