/*
 * Thrown by the Label constructor and carries the label text that was too long.
 */
package app.dns;

public final class LabelTooLongException extends IllegalArgumentException {

	public final String value;

	public LabelTooLongException(final String value) {
		super();
		this.value = value;
	}

}
