// Stand-in for AndroidX AppCompatDelegate (androidx.appcompat): the vector-drawables-from-resources switch (a no-op here).
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
