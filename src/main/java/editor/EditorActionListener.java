package editor;

/**
 * Actions of an editor tool panel, heard by the editor screen.
 */
public interface EditorActionListener {

    /**
     * Applies the tool's work and closes its panel.
     */
    void onToolClick(String tool);

    /**
     * Closes the tool's panel, dropping its work.
     */
    void onToolClose(String tool);

    /**
     * Resets the tool to the picture it started from.
     */
    void onToolGroupClick(String tool);

    /**
     * Opens the material library on the given tab.
     */
    void onLibraryRequested(String tab);
}
