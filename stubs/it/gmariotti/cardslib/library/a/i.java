// Stand-in for cardslib's card header, under the shrunk name the app calls: the card view inflates
// its layout and hands the view to a(View) to fill.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	public final int layout;

	/**
	 * The context is dropped in this stub, while cardslib's header keeps it along with the layout.
	 */
	public i(Context context, int layout) {
		this.layout = layout;
	}

	public void a(View view) {
	}
}
