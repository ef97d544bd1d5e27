/*
 * Four visibility levels, one of which Callable.getVisibility reports for a member.
 */
package reflection.api;

public enum Visibility { PUBLIC, PROTECTED, INTERNAL, PRIVATE }
