/*
 * Part of the host: Robolectric's text toasts have no view, while the phone that this app targets
 * (SDK 17) gives each text toast one, which ApplicationManager.showInfo reads. Registered for every
 * run in src/test/resources/robolectric.properties.
 */
package stubs;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class PhoneToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		// A bare TextView, unlike Android's inflated toast layout.
		TextView view = new TextView(context);
		view.setText(text);
		toast.setView(view);
		return toast;
	}
}
