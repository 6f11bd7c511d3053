/*
 * Stand-in for the support library's SwitchCompat, which no reachable registry serves:
 * a plain android.widget.Switch that layouts can hold.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
