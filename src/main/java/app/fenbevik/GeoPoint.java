/*
 * Holds a latitude/longitude pair with a flag telling whether coordinates were given; the
 * no-argument form is an unset point.
 */
package app.fenbevik;

public final class GeoPoint {
    public GeoPoint() {
        valid = false;
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        valid = true;
    }

    public boolean valid;
    public double latitude;
    public double longitude;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        GeoPoint p = (GeoPoint) obj;

        // Equality rests on the coordinates alone, compared through Double.compare, so NaN equals
        // NaN and 0.0 differs from -0.0.
        if (Double.compare(p.latitude, latitude) != 0) {
            return false;
        }
        if (Double.compare(p.longitude, longitude) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each double's bits the way Double.hashCode does, so it agrees with that equality.
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // An unset point renders as a lone comma.
        return valid ? latitude + "," + longitude : ",";
    }
}
