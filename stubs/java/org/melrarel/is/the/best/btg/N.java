// Stand-in for the packer's runtime class N: the packed classes it would load are not part of
// this project, so it loads nothing.
package org.melrarel.is.the.best.btg;

public class N {
	public static void z5(String className, int index) {
	}
}
