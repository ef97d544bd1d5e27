/*
 * Lists the possible outcomes of adding a keypad code.
 */
package app.admin.keypad;

public enum CodeAddResult
{
    OK,
    WRONG_INPUT,
    CODE_NOT_UNIQUE,
    DEVICE_ERROR,
    CODE_NOT_FOUND,
    MAX_REACHED_RING,
    MAX_REACHED_CODES;

    CodeAddResult()
    {
    }
}
