/*
 * Lists cleaning kinds and finds one by exact constant name.
 */
package app.clean.category;

public enum CleanCategory {
    CACHE,
    OLD_APK,
    MEMORY_APP,
    CPU_APP,
    INSTALL_APP,
    RESIDUAL_JUNK,
    RUN_APPLICATION,
    BATTERY_APP;

    /**
     * Null or unknown names give null instead of throwing as valueOf would.
     */
    public static CleanCategory byName(String name) {
        for (CleanCategory value : CleanCategory.values()) {
            if (value.name().equals(name)) return value;
        }
        return null;
    }
}
