/*
 * Names the four stages a request passes through: idle, requesting, complete, failed.
 */
package uk.co.teldera.isubway.model;

public class AppConstants {
    public enum RequestState {
        IDLE,
        REQUESTING,
        REQUEST_COMPLETE,
        REQUEST_FAILED
    }
}
