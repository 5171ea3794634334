/*
 * A Place for the user's own position that reports its own type and hashes on its name alone.
 */
package uk.co.teldera.isubway.model;

/**
 * For users current location
 */
public class CurrentLocation extends Place {

    @Override
    public Type getType() {
        return Type.CURRENT_LOCATION;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode += getPlaceName().hashCode() * 11;
        return hashCode;
    }
}
