// Stand-in for Fresco's controller builder, under the shrunk names the app calls; what c() builds
// is the controller that a SimpleDraweeView shows. Animations are not played and each controller
// loads its own image, so the animation choice and the old controller change nothing.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean autoPlayAnimations) {
		return this;
	}

	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}
