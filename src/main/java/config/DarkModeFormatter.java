package config;

/**
 * The dark-mode setting the user chose.
 */
public class DarkModeFormatter {

    public enum DarkModeOption {
        DAYLIGHT,
        DARK,
        FOLLOW_SYS
    }
}
