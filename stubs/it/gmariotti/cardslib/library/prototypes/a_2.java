// Stand-in for cardslib's card with a list, under the shrunk names the app calls: w() builds the
// header and the list objects, which the card view shows as a header and one row each.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> list;

	public a_2(Context context) {
		super(context);
	}

	public void w() {
		header = a();
		b();
		list = c();
	}

	// Asks for an empty view while the list is empty; this card view shows none either way.
	public void a(boolean useEmptyView) {
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 object, View convertView);

	public abstract int d();

	public interface c_2 {
	}

	public interface d_2 {
		void a(c_2 object);
	}

	public static class a_3 implements c_2 {
		public d_2 listener;

		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}
}
