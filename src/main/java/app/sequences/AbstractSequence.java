package app.sequences;

import app.logging.Logger;

public abstract class AbstractSequence<T> extends Logger {}
