// Stand-in for the point-reading module's application holder.
package com.school.spot.reading;

import android.content.Context;

public class SpotApp {
    public static Context sContext;
}
