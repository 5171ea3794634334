package app.data;

public class SearchResult {
	public String label;
	public String lineCode;
	public String name;
	public String tag;
	public String type;
	public boolean favourite;
	public String url;

	public SearchResult() {
		super();
	}
}
