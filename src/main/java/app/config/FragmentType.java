package app.config;

/**
 * How a {@link FragmentConfig} is opened: as a fragment in a tab, an activity by class name, or a
 * system target (dialler, mail, another app's url scheme, the browser). NONE opens nothing.
 */
public enum FragmentType {
    NONE,
    FRAGMENT,
    ACTIVITY,
    SYS_TEL,
    SYS_MAIL,
    URL_SCHEMA,
    SYS_BROWSER;

    public static FragmentType fromValue(String value, FragmentType defaultValue) {
        for (FragmentType type : values()) {
            // Matches the constant name ignoring case. Null or an unknown name gives defaultValue.
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return defaultValue;
    }
}
