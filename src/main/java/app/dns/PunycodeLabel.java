/*
 * Label type that create returns for LDH text starting with xn--.
 */
package app.dns;

public final class PunycodeLabel extends HostnameLabel {

	public PunycodeLabel(final String value) {
		super(value);
	}

}
