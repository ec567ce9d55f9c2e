/*
 * Contract for models that expose an integer id.
 */
package app.menu.model;

public interface Identifiable {
    int getId();
}
