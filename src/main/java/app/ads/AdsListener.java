/*
 * Marker interface with no methods, typed by AdsCore's static field.
 */
package app.ads;

public interface AdsListener {
}
