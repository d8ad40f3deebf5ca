package app.table;

/** Creates the editors of option models and sets up existing ones for a model. */
public interface EditorFactory {

    Editor createEditor(OptionModel model);

    void edit(OptionModel model, Editor editor);
}
