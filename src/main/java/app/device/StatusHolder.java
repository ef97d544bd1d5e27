/*
 * Mutable holder of a count, a label and detail text, with no behavior of its own.
 */
package app.device;

public final class StatusHolder {
    public String detail;
    public int count;
    public String label;

    public StatusHolder(int count) {
        this.count = count;
        this.label = null;
    }

	public StatusHolder() {
	
	}

}
