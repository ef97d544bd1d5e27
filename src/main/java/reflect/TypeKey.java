/*
 * Wraps a reflective Type as a key for maps. The type is canonicalized with GsonTypes, and its raw
 * class and hash are computed once. Equality uses GsonTypes.equals, and a null type throws
 * NullPointerException.
 */
package reflect;

import java.lang.reflect.Type;

import com.google.gson.internal.GsonTypes;

public final class TypeKey {

	public final Type type;
	public final Class rawType;
	public final int hash;

	public TypeKey(Type type) {
		if (type != null) {
			this.type = GsonTypes.canonicalize(type);
			this.rawType = GsonTypes.getRawType(this.type);
			this.hash = this.type.hashCode();
		} else {
			throw new NullPointerException();
		}
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof TypeKey) {
			if (GsonTypes.equals(this.type, ((TypeKey) obj).type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}

	@Override
	public final String toString() {
		return GsonTypes.typeToString(this.type);
	}
}
