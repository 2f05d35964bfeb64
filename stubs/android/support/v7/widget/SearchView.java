// Stand-in for the support library's SearchView, which is served only as an AAR: the framework's
// SearchView does the work.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
	public SearchView(Context context) {
		super(context);
	}
}
