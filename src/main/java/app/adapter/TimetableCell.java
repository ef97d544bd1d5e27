/*
 * One grid slot, fixed by column and row, with enabled and marked flags.
 */
package app.adapter;

public final class TimetableCell {
    public final int column;
    public boolean enabled;
    public boolean marked;
    public final int row;

    public TimetableCell(int column, int row) {
        this.column = column;
        this.row = row;
    }
}
