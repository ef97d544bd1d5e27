/*
 * A value object built once from an operation and a name. entry is derived in the constructor, so
 * the three fields always agree.
 */
package app.session;

import java.util.regex.Pattern;

/**
 * One queued entry of the token store: an operation and the name it applies to, kept in the queue
 * as the text "operation!name".
 */
public final class Account {

    /** The characters a name may hold. */
    public static final Pattern PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    public final String operation;
    public final String name;
    /** The queued text form, "operation!name". */
    public final String entry;

    public Account(String operation, String name) {
        this.operation = operation;
        this.name = name;
        // For operation "add" and name "abc", entry is "add!abc".
        this.entry = operation + "!" + name;
    }
}
