/*
 * Fixed-size List<Byte> view over the slice data[offset, end) of a shared byte array. Indexes are
 * relative to offset, set writes straight into the array, and subList returns another view on the
 * same array. equals between two such lists compares bytes directly, and hashCode uses the List
 * formula.
 */
package bytes;

import app.messaging.Logger;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class ByteArrayList extends AbstractList<Byte> implements RandomAccess, Serializable {

  public final byte[] data;
  public final int offset;
  public final int end;

  public ByteArrayList(byte[] data, int offset, int end) {
    this.data = data;
    this.offset = offset;
    this.end = end;
  }

  @Override public Byte get(int i) {
    Logger.checkIndex(i, size());
    return Byte.valueOf(data[offset + i]);
  }

  @Override public int size() {
    // Example: offset 2 and end 6 give four elements, data[2] to data[5].
    return end - offset;
  }

  @Override public boolean contains(Object o) {
    return indexOf(o) != -1;
  }

  @Override public int indexOf(Object o) {
    if (o instanceof Byte) {
      byte needle = (Byte) o;
      for (int i = offset, len = end; i < len; i++) {
        if (data[i] == needle) {
          // The array index is converted back to a list index, so a match at data[3] with offset 2
          // returns 1.
          return i - offset;
        }
      }
    }
    return -1;
  }

  @Override public int lastIndexOf(Object o) {
    if (o instanceof Byte) {
      byte needle = (Byte) o;
      // Scans backward from end - 1, so the last occurrence is found first.
      for (int i = end - 1, start = offset; i >= start; i--) {
        if (data[i] == needle) {
          return i - offset;
        }
      }
    }
    return -1;
  }

  @Override public Byte set(int index, Byte element) {
    Logger.checkIndex(index, size());
    byte before = data[offset + index];
    // Writes through to the shared array; other views over the same range see the change.
    data[offset + index] = element.byteValue();
    return before;
  }

  @Override public List<Byte> subList(int fromIndex, int toIndex) {
    Logger.checkRange(fromIndex, toIndex, size());
    // An empty range returns the shared empty list; any other range is a new view with the offsets
    // shifted by this view's offset.
    return (fromIndex == toIndex)
        ? Collections.<Byte>emptyList()
        : new ByteArrayList(data, offset + fromIndex, offset + toIndex);
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteArrayList) {
      ByteArrayList that = (ByteArrayList) o;
      int size = size();
      int otherSize = that.size();
      if (otherSize != size) {
        return false;
      }
      for (int i = 0; i < size; i++) {
        if (data[offset + i] != that.data[that.offset + i]) {
          return false;
        }
      }
      return true;
    }
    return super.equals(o);
  }

  @Override public int hashCode() {
    int hash = 1;
    for (int i = offset, len = end; i < len; i++) {
      // Matches List.hashCode, since a Byte hashes to its value; for bytes 1, 2 it gives (1 × 31 +
      // 1) × 31 + 2 = 994.
      hash = hash * 31 + data[i];
    }
    return hash;
  }

  @Override public boolean isEmpty() {
    return false;
  }

  @Override public String toString() {
    // Five characters per element is the starting capacity of the builder.
    StringBuilder sb = new StringBuilder(size() * 5);
    sb.append('[');
    byte[] data = this.data;
    int offset = this.offset;
    sb.append(data[offset]);
    for (int i = offset + 1, len = end; i < len; i++) {
      sb.append(", ").append(data[i]);
    }
    sb.append(']');
    return sb.toString();
  }
}
