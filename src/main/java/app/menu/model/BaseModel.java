/*
 * Common Serializable root for the app's parsed model objects.
 */
package app.menu.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

}
