package org.melrarel.is.the.best.btg.m;

import android.content.Context;

import org.melrarel.is.the.best.btg.MelraRel;

public final class SActivity$1 implements Runnable {
	static {
		MelraRel.classesInit0(502);
	}

	public SActivity$1(Context context) {this.val$context = context;}
	public final native void run();

	// Field name is read by the native run() implementation
	public final Context val$context;
}
