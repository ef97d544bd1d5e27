/*
 * Concrete label type that create returns for any text that is not LDH.
 */
package app.dns;

public final class ArbitraryLabel extends Label {

	public ArbitraryLabel(final String value) {
		super(value);
	}

}
