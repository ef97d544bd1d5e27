/*
 * Immutable pair of int positions compared by value on both start and end; EMPTY is the
 * zero-length range at 0.
 */
package app.http;

public final class Range implements Cloneable {
   public static final Range EMPTY = new Range(0, 0);
   public final int start;
   public final int end;

   public Range(int start, int end) {
      this.start = start;
      this.end = end;
   }

   public final Object clone() {
      Range copy;
      try {
         // The class implements Cloneable, so super.clone returns a field copy and the catch
         // branch is not reached.
         copy = (Range) super.clone();
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         copy = null;
      }

      return copy;
   }

   public final boolean equals(Object other) {
      if (!(other instanceof Range)) {
         return false;
      } else {
         Range range = (Range) other;
         return this.start == range.start && this.end == range.end;
      }
   }
}
