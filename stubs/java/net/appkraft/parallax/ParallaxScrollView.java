// Stand-in for the ParallaxScrollView library view: the app only declares a field of this type, so
// it is a plain ScrollView (usable from a layout) without the parallax effect.
package net.appkraft.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {
	public ParallaxScrollView(Context context) {
		super(context);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
