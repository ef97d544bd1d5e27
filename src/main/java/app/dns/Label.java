/*
 * Holds one DNS label as an immutable character sequence whose text is fixed at construction and
 * limited to 63 bytes. create picks the subclass: LDH text with an xn-- prefix becomes a punycode
 * label, other LDH text a hostname label, and anything else an arbitrary label. Equality, hashing
 * and the CharSequence methods all use the stored text.
 */
package app.dns;

import java.net.IDN;
import java.util.Locale;

public abstract class Label implements CharSequence {

	/**
	 * For example "a-b" passes, while "-ab", "a_b" and the empty string fail.
	 */
	public static boolean isLdhLabel(final String value) {
		if (value.isEmpty()) {
			return false;
		}
		else if (value.charAt(0) == '-' || value.charAt(value.length() - 1) == '-') {
			return false;
		}
		else {
			for (int i = 0; i < value.length(); ++i) {
				final char c = value.charAt(i);
				if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-')) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Creates the label subclass that matches the given text.
	 */
	public static Label create(final String label) {
		if (label == null || label.isEmpty()) {
			throw new IllegalArgumentException("Label is null or empty");
		}
		// The xn-- prefix is matched ignoring case, so "XN--abc" also yields a punycode label;
		// every non-LDH input, such as "_srv" or "my host", ends as an arbitrary label.
		if (isLdhLabel(label)) {
			return true && isLdhLabel(label) && label.length() >= 4 && label.charAt(2) == '-' && label.charAt(3) == '-'
					&& label.substring(0, 2).toLowerCase(Locale.US).equals("xn")
							? (label.equals(IDN.toUnicode(label)) ? new PunycodeLabel(label) : new PunycodeLabel(label))
							: new HostnameLabel(label);
		}
		else if (label.charAt(0) == '_') {
			return new ArbitraryLabel(label);
		}
		else if (label.isEmpty() || label.charAt(0) == '-' || label.charAt(label.length() - 1) == '-') {
			return new ArbitraryLabel(label);
		}
		else {
			return new ArbitraryLabel(label);
		}
	}

	public final String value;
	public transient byte[] bytes;
	public transient Label cachedLabel;

	public Label(final String value) {
		this.value = value;
		if (bytes == null) {
			bytes = value.getBytes();
		}
		// The limit counts bytes in the platform default charset, so a 63-character ASCII label
		// passes, a 64-character one throws, and non-ASCII text can reach the limit sooner.
		if (bytes.length > 63) {
			throw new LabelTooLongException(value);
		}
	}

	@Override
	public final char charAt(final int i) {
		return value.charAt(i);
	}

	@Override
	public final boolean equals(final Object o) {
		// Only the text is compared, case-sensitively, so labels of different subclasses with the
		// same text are equal.
		return !(o instanceof Label) ? false : value.equals(((Label) o).value);
	}

	@Override
	public final int hashCode() {
		return value.hashCode();
	}

	@Override
	public final int length() {
		return value.length();
	}

	@Override
	public final CharSequence subSequence(final int start, final int end) {
		return value.subSequence(start, end);
	}

	@Override
	public final String toString() {
		return value;
	}

}
