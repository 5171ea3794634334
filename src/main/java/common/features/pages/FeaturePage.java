package common.features.pages;

/**
 * One page of the subscription screen's feature pager: an optional picture, a title and a text.
 */
public class FeaturePage {
    public final int drawable;
    public final int title;
    public final int text;
    public final String name;

    public FeaturePage(int drawable, int title, int text, String name) {
        this.drawable = drawable;
        this.title = title;
        this.text = text;
        this.name = name;
    }

    public FeaturePage(int title, int text) {
        this(0, title, text, "title");
    }
}
