/*
 * Checks once, when the class loads, whether java.sql.Date can be loaded. If it can, the three SQL
 * date factories from SqlDateTypeAdapter are published; if not, all three are null. Callers must
 * null-check them before use.
 */
package app.sqltypes;

import app.types.CollectionFactory;

public abstract class SqlTypeAdapters {
    public static final boolean sqlAvailable;
    public static CollectionFactory sqlDateFactory;
    public static CollectionFactory sqlTimeFactory;
    public static final CollectionFactory sqlTimestampFactory;

    static {
        boolean z;
        try {
            // Only whether the class loads matters. A ClassNotFoundException marks the SQL types
            // as unavailable.
            Class.forName("java.sql.Date");
            z = true;
        } catch (ClassNotFoundException unused) {
            z = false;
        }
        sqlAvailable = z;
        CollectionFactory collectionFactory;
        if (z) {
            sqlDateFactory = SqlDateTypeAdapter.FACTORY;
            sqlTimeFactory = SqlDateTypeAdapter.TIME_FACTORY;
            collectionFactory = SqlDateTypeAdapter.TIMESTAMP_FACTORY;
        } else {
            collectionFactory = null;
            sqlDateFactory = null;
            sqlTimeFactory = null;
        }
        sqlTimestampFactory = collectionFactory;
    }
}
