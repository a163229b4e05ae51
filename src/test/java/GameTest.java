/*
 * Tests the game end to end. Each test starts the MIDlet in an in-process emulator with a 240 by
 * 320 screen and a memory or file record store, feeds key codes straight to the canvas, and waits
 * on Resources.frameCount so that checks run only after whole frames. The After method ends the
 * loop thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless launcher and presses keys on its canvas.
 */
public class GameTest
    {
    /**
     * Passed to keyPressed, these codes have no case of their own and go to getGameAction.
     * KEY_NUM1 is meant to be none of UP, DOWN or FIRE, so it sets bit 1.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, KEY = Canvas.KEY_NUM1;

    private GameMIDlet midlet;
    private Game game;

    /**
     * Static state outlives a MIDlet in one VM; each start resets what a new VM would start with.
     */
    private void start(String rms) throws Exception
        {
        Game.paused = false;
        Game.menuState = 0;
        Game.setOption(2, 0);
        Sound.players = new Player[3];
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
            "--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // The loop thread sets the scene after the canvas is shown, so this waits until that
        // thread is running.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Game && Game.scene != null);
        game = (Game) Display.getDisplay(midlet).getCurrent();
        // One more frame, so the first scene has been updated and painted at least once.
        frames(1);
        }

    @After
    public void stop() throws Exception
        {
        // Clears running, so the loop thread ends after its current frame.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
        {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(5))
            {
            assertTrue("timed out", System.currentTimeMillis() < end);
            }
        }

    private static void frames(int count) throws InterruptedException
        {
        // frameCount rises only after a repaint completes, so this waits for count whole frames.
        int end = Resources.frameCount + count;
        waitFor(() -> Resources.frameCount >= end);
        }

    private void press(int... keyCodes) throws InterruptedException
        {
        for (int keyCode : keyCodes)
            {
            game.keyPressed(keyCode);
            // Two frames are needed because the first may have taken its key snapshot before this
            // press; the second update is sure to see it.
            frames(2);
            }
        }

    /** Answers the sound prompt and presses a key until the cover's start dialog opens. */
    private void toDialog(int answer) throws InterruptedException
        {
        press(answer);
        waitFor(() -> Game.scene instanceof CoverScreen);
        // A key during the cover intro opens no menu, so this keeps pressing, up to 100 times.
        for (int tries = 0; Game.menuState != 1; tries++)
            {
            assertTrue("no dialog", tries < 100);
            press(KEY);
            }
        }

    private static int[] record(int n) throws Exception
        {
        RecordStore store = RecordStore.openRecordStore("record" + n, false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        // The length prefixes are read as ints too, so record 0 gives 10 ints: 4, four
        // preferences, 4, four options.
        int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++)
            {
            ints[i] = in.readInt();
            }
        return ints;
        }

    @Test
    public void startShowsLogoAndCreatesRecord0() throws Exception
        {
        start("memory");
        assertTrue(Game.scene instanceof LogoScreen);
        assertEquals(240, Game.viewWidth);
        assertEquals(320, Game.viewHeight);
        assertEquals(8, Game.sharedData.length);
        assertEquals(10, record(0).length);
        }

    @Test
    public void confirmTurnsSoundOn() throws Exception
        {
        start("memory");
        press(Keys.confirm);
        waitFor(() -> Sound.players[2] != null);
        // Int 1 is preferences[0]. After confirm, the latched soft key is expected to be cleared.
        assertEquals(3, record(0)[1]);
        assertTrue(Game.soundEnabled);
        assertFalse(Game.isSoftKeyPressed(Keys.confirm));
        }

    @Test
    public void skipLeavesSoundOffOnLogoAndCover() throws Exception
        {
        start("memory");
        press(Keys.back);
        waitFor(() -> Game.scene instanceof CoverScreen);
        assertEquals(0, record(0)[1]);
        assertFalse(Game.soundEnabled);
        assertArrayEquals(new Player[3], Sound.players);
        }

    @Test
    public void logoAnimatesWithSound0ThenLeavesForCover() throws Exception
        {
        start("memory");
        press(Keys.confirm);
        waitFor(() -> Sound.players[0] != null && Sound.players[0].getState() == Player.STARTED);
        assertTrue(Game.scene instanceof LogoScreen);
        waitFor(() -> Game.scene instanceof CoverScreen);
        assertTrue(Sound.players[0].getState() != Player.STARTED);
        }

    @Test
    public void coverIntroPlaysSound1AndOpensMenuInputLast() throws Exception
        {
        start("memory");
        press(Keys.confirm);
        waitFor(() -> Game.scene instanceof CoverScreen);
        assertEquals(10, ((CoverScreen) Game.scene).sprites.images.length);
        assertEquals(Player.STARTED, Sound.players[1].getState());
        // A key during the cover intro does not open the dialog.
        press(KEY);
        assertEquals(0, Game.menuState);
        }

    @Test
    public void anyKeyOnTitleOpensStartDialog() throws Exception
        {
        start("memory");
        toDialog(Keys.back);
        assertEquals(1, Game.menuState);
        }

    @Test
    public void startDialogAnswersAndBack() throws Exception
        {
        start("memory");
        toDialog(Keys.back);
        press(Keys.back);
        assertEquals(0, Game.menuState);
        // KEY reopens the dialog and FIRE takes the first answer, which pollDialog returns as 3.
        press(KEY, FIRE);
        // The press that answers the dialog does not also start the game.
        assertEquals(3, Game.menuState);
        assertTrue(Game.scene instanceof CoverScreen);
        }

    @Test
    public void difficultyWrapsBothWaysAndBackReturnsToDialog() throws Exception
        {
        start("memory");
        toDialog(Keys.back);
        press(FIRE);
        // Both end caps of the menu frame share one top row: nothing of the left cap above it.
        Image screen = Image.createImage(Game.viewWidth, Game.viewHeight);
        Game.scene.paint(screen.getGraphics());
        int[] left = new int[1], right = new int[1];
        int top = Game.centerY - (((CoverScreen) Game.scene).sprites.getHeight(6) >> 1);
        screen.getRGB(left, 0, 1, Game.centerX - 50, top - 1, 1, 1);
        screen.getRGB(right, 0, 1, Game.centerX + 49, top - 1, 1, 1);
        assertEquals(right[0], left[0]);
        press(Keys.back);
        assertEquals(1, Game.menuState);
        // Int 8 of record 0 is options[2], which holds the choice that was made.
        press(FIRE, UP, DOWN, DOWN, FIRE);
        assertNull(Game.scene);
        assertEquals(1, record(0)[8]);
        }

    @Test
    public void newGameWritesFreshRecord1() throws Exception
        {
        start("memory");
        toDialog(Keys.back);
        press(FIRE, DOWN, FIRE);
        assertNull(Game.scene);
        assertArrayEquals(new int[] {6, 0, 0, 5, 5, 0, 6}, record(1));
        assertEquals(1, record(0)[8]);
        }

    @Test
    public void continueLoadsRecord1() throws Exception
        {
        start("memory");
        Game.initValues(2, 7);
        Game.saveRecord(1);
        Game.initValues(2, 0);
        toDialog(Keys.back);
        // DOWN picks the second answer, so record 1 is loaded; saving again shows that the stored
        // 7, 7 replaced the zeros in memory.
        press(DOWN, FIRE, UP, FIRE);
        assertNull(Game.scene);
        assertEquals(2, record(0)[8]);
        Game.saveRecord(1);
        assertArrayEquals(new int[] {2, 7, 7}, record(1));
        }

    @Test
    public void difficultyIsRememberedAfterRestart() throws Exception
        {
        File store = new File(System.getProperty("user.home"), ".microemulator");
        if (store.exists())
            {
            // Deletes the emulator's file store, so the first start finds no records.
            Files.walk(store.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        start("file");
        toDialog(Keys.back);
        press(FIRE, UP, FIRE);
        // Ending and restarting keeps the file store, so the second run reads the record 0 written
        // by the first.
        stop();
        start("file");
        toDialog(Keys.back);
        press(FIRE, FIRE);
        assertArrayEquals(new int[] {6, 0, 0, 3, 3, 0, 6}, record(1));
        }

    @Test
    public void keyWhilePausedOnlyResumes() throws Exception
        {
        start("memory");
        midlet.pauseApp();
        // While paused, the confirm press only resumes: after 25 frames, sound 0 is still not
        // loaded.
        press(Keys.confirm);
        assertFalse(Game.paused);
        frames(25);
        assertNull(Sound.players[0]);
        toDialog(Keys.back);
        press(Keys.back);
        game.hideNotify();
        // After hideNotify, a key resumes without reopening the dialog.
        press(KEY);
        assertFalse(Game.paused);
        assertEquals(0, Game.menuState);
        }

    @Test
    public void keysPressedInOneFrameAreAllSeen() throws Exception
        {
        start("memory");
        toDialog(Keys.back);
        press(FIRE);
        // Holding the lock the loop needs keeps it between frames, so DOWN and FIRE land in one
        // newKeys set and a single update must act on both.
        synchronized (Game.class)
            {
            game.keyPressed(DOWN);
            game.keyPressed(FIRE);
            }
        waitFor(() -> Game.scene == null);
        assertEquals(1, record(0)[8]);
        }

    @Test
    public void saveRecordCreatesWhatLoadRecordLacks() throws Exception
        {
        start("memory");
        // A memory store starts without record1, so loadRecord fails until saveRecord creates it.
        assertFalse(Game.loadRecord(1));
        Game.initValues(1, 4);
        Game.saveRecord(1);
        assertTrue(Game.loadRecord(1));
        assertArrayEquals(new int[] {1, 4}, record(1));
        }

    @Test
    public void paksLineUpEntriesAndSoundHeaders() throws Exception
        {
        start("memory");
        Resources.open("/logo.pak");
        assertEquals(51, Resources.loadImage(3).getWidth());
        // Entry 13 is the last one, so readOffset ends exactly at the data length.
        assertEquals(8, Resources.readEntry(13).length);
        assertEquals(Resources.data.length, Resources.readOffset);
        Resources.open("/sound.pak");
        for (int i = 0; i < 3; i++)
            {
            // Each sound's 6-byte header is skipped here, and loadSound reads the MIDI file after
            // it.
            Resources.readOffset += 6;
            Sound.loadSound(i, -1);
            }
        assertEquals(Resources.data.length, Resources.readOffset);
        Resources.close();
        }
    }
