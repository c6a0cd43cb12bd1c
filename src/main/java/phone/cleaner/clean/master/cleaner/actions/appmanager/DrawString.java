package phone.cleaner.clean.master.cleaner.actions.appmanager;

import android.graphics.drawable.Drawable;

/**
 * The icon and text of one progress step of the app manager loader.
 */
public class DrawString {

	private Drawable drawable;
	private String string;

	public DrawString(Drawable drawable, String string) {
		this.drawable = drawable;
		this.string = string;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getString() {
		return string;
	}
}
