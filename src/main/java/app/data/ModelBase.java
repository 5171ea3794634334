package app.data;

public abstract class ModelBase {
	public ModelBase() {
		super();
	}
}
