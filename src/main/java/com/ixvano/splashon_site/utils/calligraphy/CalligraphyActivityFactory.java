/*
 * A single-method contract that receives an activity's created view with its parent, name, context
 * and attributes and returns a view.
 */
package com.ixvano.splashon_site.utils.calligraphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

interface CalligraphyActivityFactory {
    View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs);
}
