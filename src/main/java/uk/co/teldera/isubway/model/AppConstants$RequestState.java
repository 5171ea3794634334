package uk.co.teldera.isubway.model;

public enum AppConstants$RequestState {
    IDLE,
    REQUESTING,
    REQUEST_COMPLETE,
    REQUEST_FAILED
}
