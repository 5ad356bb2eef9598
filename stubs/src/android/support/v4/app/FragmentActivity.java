/*
 * Stand-in for the old support library's FragmentActivity: Ion's classes name this type (as the
 * return type of Fragment.getActivity) and fail to load without it. The app never uses it.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
