package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager: the platform's manager of the activity.
 */
public class FragmentManager {

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
