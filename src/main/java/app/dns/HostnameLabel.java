/*
 * Label type that create returns for LDH text without the xn-- prefix.
 */
package app.dns;

public class HostnameLabel extends Label {

	public HostnameLabel(final String value) {
		super(value);
	}

}
