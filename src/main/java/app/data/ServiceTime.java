package app.data;

// A first or last train: its time ("HH:mm") and where it goes
public class ServiceTime {
    public String time;
    public String place;
    public boolean allDay;
}
