// Stand-in for Fresco's SimpleDraweeView: shows a controller's drawable resource at once, and
// fetches and decodes an http(s) image in the background.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public c_2 getController() {
		return controller;
	}

	/**
	 * A null controller throws here, unlike Fresco, where setController(null) just detaches the
	 * current one.
	 */
	public void setController(c_2 controller) {
		this.controller = controller;
		setImageDrawable(null);
		if (controller.request.uri == null) {
			setImageResource(controller.request.resId);
			return;
		}
		String url = controller.request.uri.toString();
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				post(() -> {
					if (this.controller == controller) {
						setImageBitmap(bitmap);
					}
				});
			} catch (Exception ex) {
				Log.w("SimpleDraweeView", "Can't load " + url, ex);
			}
		}).start();
	}
}
