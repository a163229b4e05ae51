/*
 * Passes the platform's lifecycle calls to Game: start shows it full screen and runs its loop
 * thread, pause marks it paused, and destroy ends the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game canvas and its loop on the first startApp.
 */
public final class GameMIDlet extends MIDlet
    {
    private Game game;

    protected void startApp()
        {
        // startApp runs again on resume; this guard keeps one canvas and one thread.
        if (game == null)
            {
            game = new Game();
            game.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
            }
        }

    protected void pauseApp()
        {
        Game.paused = true;
        }

    protected void destroyApp(boolean unconditional)
        {
        game.running = false;
        }
    }
