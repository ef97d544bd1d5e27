/*
 * Contract for writing a value under a field descriptor, as a general object, an int or a long;
 * each call returns an appender so that calls can be chained, and may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface FieldValueAppender {

    FieldValueAppender addValue(FieldDescriptor fieldDescriptor, Object obj) throws IOException;

    FieldValueAppender addInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

    FieldValueAppender addLong(FieldDescriptor fieldDescriptor, long value) throws IOException;
}
