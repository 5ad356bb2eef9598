/*
 * Stand-in for the old support library's Fragment: Ion's classes name this type (Ion.with(Fragment))
 * and fail to load without it; javac needs it to choose among Ion.with overloads. The app never
 * makes one, so it is never attached to an activity.
 */
package android.support.v4.app;

public class Fragment {
    public final FragmentActivity getActivity() {
        // Always null here, unlike the support library, whose Fragment returns its activity once
        // attached.
        return null;
    }

    public final boolean isDetached() {
        return false;
    }
}
