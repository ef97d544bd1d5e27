/*
 * Immutable name/value string pair whose equality, hash and text form are based on both fields,
 * with null allowed in either field.
 */
package app.device;

public final class NameValuePair
{
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

	/**
	 * Only an object of exactly this class can be equal; each field is compared null-safely, so
	 * two pairs with null names and equal values match.
	 */
	public final boolean equals(Object obj) {
        boolean isEqual = false;
		if (obj != null && NameValuePair.class == obj.getClass()) {
            NameValuePair otherPair = (NameValuePair) obj;
            if ((this.name != null) ? this.name.equals(otherPair.name) : otherPair.name == null) {
                isEqual = (this.value != null) ? this.value.equals(otherPair.value) : otherPair.value == null;
            }
        }
        return isEqual;
	}

	public final int hashCode() {
        // For example, a name hashing to 97 with a null value gives 97 * 31 + 0 = 3007.
        int nameHash = (this.name != null ? this.name.hashCode() : 0) * 31;
        return nameHash + (this.value != null ? this.value.hashCode() : 0);
	}

	public final String toString() {
        return "CustomNameValuePair{name='" + this.name + "', value='" + this.value + "'}";
	}
}
