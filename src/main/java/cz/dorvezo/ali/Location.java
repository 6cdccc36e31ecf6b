package cz.dorvezo.ali;

/**
 * A place in the code: the frame of the method that created it; {@link #up()} is that method's
 * caller.
 */
public class Location {
    private final StackTraceElement[] mStack;
    private final int mFrame;

    public Location() {
        // Frame 0 is this constructor, frame 1 the method that runs new Location().
        this(new Throwable().getStackTrace(), 1);
    }

    private Location(StackTraceElement[] stack, int frame) {
        mStack = stack;
        mFrame = frame;
    }

    public Location up() {
        // Shares the stack captured once. Each up() moves one frame toward the caller.
        return new Location(mStack, mFrame + 1);
    }

    @Override
    public String toString() {
        // Calling up() past the outermost frame gives "<unknown>" instead of an index error.
        return mFrame < mStack.length ? mStack[mFrame].toString() : "<unknown>";
    }
}
