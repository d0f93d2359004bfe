// Stand-in for AndroidX AppCompatDelegate (androidx.appcompat): holds the vector-drawables-from-resources switch.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    private static boolean sCompatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        sCompatVectorFromResourcesEnabled = enabled;
    }

    public static boolean isCompatVectorFromResourcesEnabled() {
        return sCompatVectorFromResourcesEnabled;
    }
}
