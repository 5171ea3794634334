/*
 * Marker interface with no methods; AdController implements it.
 */
package app.ads;

public interface AdEventListener {
}
