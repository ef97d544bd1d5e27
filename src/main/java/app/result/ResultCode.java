/*
 * The outcomes a device or peripheral request can end in. OK is the only success value;
 * ResultMapper starts from UndefinedError until a code is set.
 */
package app.result;

/**
 * Outcome of a request to the device or one of its peripherals, as mapped from the HTTP status by
 * {@link app.model.DoorcomClient#toResultCode(int)} or set by the screens themselves.
 */
public enum ResultCode {
    OK,
    ServerError,
    UndefinedError,
    AccessDeniedError,
    PeripheralNotReachable,
    TimeOutError,
    AlreadyConnectedError,
    RelaysBusy,
    /** The viewer user a new indoor station needs could not be created. */
    MissingViewerUser,
    /** The peripheral itself was saved, but one of its configuration entries was not. */
    SavingConfigsFailed
}
