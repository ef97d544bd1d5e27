/*
 * A plain holder that the peripheral request code fills in. All fields are public and mutable, and
 * the lists are untyped, so readers cast the elements.
 */
package app.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a peripheral request: the result code the device gave, the peripherals it
 * listed, and the kinds of peripheral it can take (blank entries, offered when one is added).
 * values and peripheralDevices stay empty unless code is OK.
 */
public final class ResultMapper {
    /**
     * Starts as UndefinedError so that an answer nobody filled in never reads as OK.
     */
    public ResultCode code = ResultCode.UndefinedError;
    public List values = new ArrayList();
    public List peripheralDevices = new ArrayList();
}
