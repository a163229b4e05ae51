/**
 * Key codes of the soft keys on the run device; MIDP has no constant for them.
 */
public final class Keys
    {
    /**
     * Game shifts by the negated code, so these give soft key bits 6 and 7.
     */
    public static final int confirm = -6; //left soft key
    public static final int back = -7;    //right soft key
    }
