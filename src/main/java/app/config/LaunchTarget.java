package app.config;

import java.util.Map;

/**
 * What NavigationHelper.dispatchTarget opens: a type, the class of an activity and its extras.
 */
public interface LaunchTarget {
    FragmentType getType();

    /**
     * The values handed on to the opened screen, by name.
     */
    Map<String, String> getParams();

    String getClassName();
}
