package org.melrarel.is.the.best.btg;

public class MelraRel {

	static {
		System.loadLibrary("androidrepublicz");
	}

	public static native void classesInit0(int classIndex);
	public static native void classes2Init0(int classIndex);
}
