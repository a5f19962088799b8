package unnamed;

/**
 * Wraps a ModelItem; all behaviour comes from ModelBase.
 */
public class ModelHolder extends ModelBase<ModelItem> {
    public ModelHolder(ModelItem data) {
        super(data);
    }
}
