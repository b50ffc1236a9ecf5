package org.melrarel.is.the.best.btg.m;

import android.content.Context;

import org.melrarel.is.the.best.btg.MelraRel;

public class SActivity {
	private static boolean started;
	public static String cacheDir;

	static {
		MelraRel.classesInit0(631);
	}
	
	public static native void Start(Context appContext);
	public static native void writeToFile(String FILENAME, String string);
}
