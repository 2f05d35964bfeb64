// Stand-in for cardslib's card view: shows a list card's header and one row per list object, and
// hands a row click to the object's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		// A card that is not a list card shows nothing in this stub, unlike cardslib, whose card
		// view draws any card with its own layout.
		if (!(card instanceof a_2)) {
			return;
		}
		a_2 listCard = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (listCard.header != null) {
			View header = inflater.inflate(listCard.header.layout, this, false);
			listCard.header.a(header);
			addView(header);
		}
		for (a_2.c_2 object : listCard.list) {
			View row = listCard.a(object, inflater.inflate(listCard.d(), this, false));
			if (object instanceof a_2.a_3 && ((a_2.a_3) object).listener != null) {
				row.setOnClickListener(view -> ((a_2.a_3) object).listener.a(object));
			}
			addView(row);
		}
	}

	public void a(b_2 card) {
		setCard(card);
	}
}
