// Stand-in for Fresco's controller builder, under the shrunk names the app calls; what c() builds
// is the controller that a SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
	public b_2 request;
	public boolean autoPlayAnimations;
	private c_2 oldController;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean autoPlayAnimations) {
		this.autoPlayAnimations = autoPlayAnimations;
		return this;
	}

	public c_2 a(c_2 oldController) {
		this.oldController = oldController;
		return this;
	}

	// The old controller is kept when it already shows the same image.
	public c_2 c() {
		if (oldController != null && oldController.request.equals(request)) {
			return oldController;
		}
		return this;
	}
}
