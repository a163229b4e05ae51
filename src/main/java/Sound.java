/*
 * Turns the MIDI files of the open sound pak into players and plays them at one shared volume.
 * loadSound reads sounds one after another from readOffset, play starts a player only while the
 * volume is above 0, and stop halts every loaded player.
 */
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI players of the sounds in /sound.pak. Media errors are caught here, so a machine without an
 * audio device plays nothing and the game goes on.
 */
public final class Sound
    {
    static Player[] players = new Player[3];
    private static int volume;

    /**
     * Makes sound i from the MIDI file at Resources.readOffset and moves readOffset past it.
     */
    public static void loadSound(int i, int loopCount)
        {
        int start = Resources.readOffset;
        // A MIDI file is its 14-byte header and the track chunks it counts, each 8 bytes and its
        // length.
        int end = start + 14;
        // Bytes 10 and 11 of the header count the tracks, and each track adds 8 bytes plus its
        // length. One 100-byte track ends at start+122.
        for (int track = Resources.readShort(start + 10); track > 0; track--)
            {
            end += 8 + Resources.readInt(end + 4);
            }
        // readOffset is moved before the player is built, so a sound that fails to load still lets
        // the next one be read.
        Resources.readOffset = end;
        try
            {
            players[i] = Manager.createPlayer(
                new ByteArrayInputStream(Resources.data, start, end - start), "audio/midi");
            players[i].realize();
            // A count of -1 makes the player loop without end.
            players[i].setLoopCount(loopCount);
            }
        catch (Exception e)
            {
            players[i] = null;
            }
        }

    public static void setVolume(int level)
        {
        volume = level;
        }

    public static void play(int i)
        {
        if (volume > 0 && players[i] != null)
            {
            try
                {
                VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
                if (control != null)
                    {
                    control.setLevel(volume);
                    }
                players[i].start();
                }
            catch (Exception e)
                {
                }
            }
        }

    public static void stop()
        {
        for (int i = 0; i < players.length; i++)
            {
            if (players[i] != null)
                {
                try
                    {
                    players[i].stop();
                    }
                catch (Exception e)
                    {
                    }
                }
            }
        }
    }
