/*
 * Holds one vehicle's arrival at a stop, keeping most fields as given but cutting line and
 * platform down to a prefix. Arrival and departure times are stored as signed second offsets from
 * a caller-supplied current time, both given as HH:mm:ss strings.
 */
package uk.co.teldera.isubway.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Arrival implements Serializable {
    private String currentLocation;
    private String departingToStop;
    private int eta;
    private int etd;
    private String line;
    private boolean isScheduled;
    private String nextStop;
    private String platform;
    private String status;

    /**
     * Both strings are parsed as time of day on the same date, so the result is a plain clock
     * difference: time "12:05:30", now "12:00:00" gives 330, and an earlier time gives a negative
     * number. A parse failure prints the stack trace and returns 0.
     */
    public final int secondsBetween(final String time, final String now) {
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            final long nowSeconds = dateFormat.parse(now).getTime() / 1000;
            final long timeSeconds = dateFormat.parse(time).getTime() / 1000;
            return (int) (timeSeconds - nowSeconds);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public String getDepartingToStop() {
        return departingToStop;
    }

    public int getEta() {
        return eta;
    }

    public int getEtd() {
        return etd;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    public String getLine() {
        return line;
    }

    public String getPlatform() {
        return platform;
    }

    public String getStatus() {
        return status;
    }

    public void setCurrentLocation(final String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setDepartingToStop(final String departingToStop) {
        this.departingToStop = departingToStop;
    }

    /**
     * A null or empty timestamp stores -2, which is kept apart from the 0 that secondsBetween
     * returns on a bad parse; updateEtd follows the same rule.
     */
    public void updateEta(final String expectedTimestamp, final String now) {
        if (expectedTimestamp != null && !expectedTimestamp.equals("")) {
            this.eta = secondsBetween(expectedTimestamp, now);
        } else {
            this.eta = -2;
        }
    }

    public void updateEtd(final String departureTimestamp, final String now) {
        if (departureTimestamp != null && !departureTimestamp.equals("")) {
            this.etd = secondsBetween(departureTimestamp, now);
        } else {
            this.etd = -2;
        }
    }

    /**
     * Keeps the text before the first colon, so "Central:7" becomes "Central". With no colon, or a
     * colon at index 0, the line is empty.
     */
    public void setLine(final String line) {
        final int colonIndex = line.indexOf(":");
        if (colonIndex > 0) {
            this.line = line.substring(0, colonIndex);
        } else {
            this.line = "";
        }
    }

    public void setNextStop(final String nextStop) {
        this.nextStop = nextStop;
    }

    /**
     * Keeps only the first whitespace-separated word, so "2 Eastbound" becomes "2". Leading
     * whitespace makes the first split element, and so the platform, empty.
     */
    public void setPlatform(final String platform) {
        final String[] platformWords = platform.split("\\s+");
        this.platform = platformWords[0];
    }

    public void setScheduled(final boolean scheduled) {
        isScheduled = scheduled;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

}
