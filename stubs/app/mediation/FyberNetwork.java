/* Stand-in for Fyber's MoPub mediation adapter (not on this host): the app only hands its class name to MoPub. */
package app.mediation;

public class FyberNetwork {
}
