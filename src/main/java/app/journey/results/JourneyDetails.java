/*
 * Plain data holder for one journey step's images, texts and integer type.
 */
package app.journey.results;

public class JourneyDetails {

    public String segmentImage;
    public String lineImage;
    public String description;
    public String time;
    public String detail;
    public int type;
}
