package app.base;

/**
 * Base type of the document models in app.model.
 */
public class Document {
}
