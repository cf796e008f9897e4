// Stand-in for the push SDK, which no registry serves: no push service is reached.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {
    public static void initialize(Context context, boolean showDialog) {
    }
}
