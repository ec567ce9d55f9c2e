/*
 * Adds a stored id and alias to the model base; the with methods return the object typed as
 * Identifiable, so chaining subclass methods needs a cast.
 */
package app.menu.model;

public abstract class IdentifiedModel extends BaseModel implements Identifiable {
    protected int modelId;
    protected String alias;

    @Override
    public int getId() {
        return modelId;
    }

    public Identifiable withAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public Identifiable withId(int id) {
        this.modelId = id;
        return this;
    }
}
