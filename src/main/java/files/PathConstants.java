/*
 * Holds one shared integer constant, ZERO, in an abstract class with only static members.
 */
package files;

import java.io.File;

public abstract class PathConstants {

    public static final int ZERO = 0;

    static {
        Character.toString('.');
        char separatorChar = File.separatorChar;
    }
}
