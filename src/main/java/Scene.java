/*
 * Game calls these only while holding its class lock, so they never overlap.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. Game creates it, calls load() once, then update() and paint() each frame.
 */
public interface Scene
    {
    void load();

    void update();

    void paint(Graphics gfx);
    }
