/*
 * Stand-in for the support library's activity base, which no reachable registry serves:
 * a plain android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
}
