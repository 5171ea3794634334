package app.journey.results;

public class JourneyDetails {

    public String title;
    public String subtitle;
    public String mode;
    public String colour;
    public String lineName;
    public int durationMinutes;
}
