// Stand-in for MPAndroidChart 2.x's YAxis (not served by any registry); the app only names it.
package com.github.mikephil.charting.components;

public class YAxis {
}
