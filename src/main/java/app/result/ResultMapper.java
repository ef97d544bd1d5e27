package app.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a peripheral request: the result code the device gave and the peripherals it
 * listed. values stays empty unless code is OK.
 */
public final class ResultMapper {
    public ResultCode code = ResultCode.UndefinedError;
    public List values = new ArrayList();
}
