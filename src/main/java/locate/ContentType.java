/*
 * Kinds of content a lookup can be scoped to or report a match as.
 */
package locate;

public enum ContentType {
    ALL, XSQ, CATALOG, MENU
}
