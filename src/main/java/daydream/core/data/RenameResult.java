/*
 * Immutable pair of the resulting document name and the document URI, both stored as given, the
 * URI as a string.
 */
package daydream.core.data;

/**
 * The outcome of a rename or copy through a document tree: the name the provider gave the
 * document, which may differ from the one asked for, and the document URI.
 */
public class RenameResult {
    public final String name;
    public final String uri;

    public RenameResult(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }
}
