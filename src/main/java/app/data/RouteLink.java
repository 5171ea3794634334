package app.data;

public class RouteLink {
	public String title;
	public String type;
	public String url;

	public RouteLink() {
		super();
	}
}
