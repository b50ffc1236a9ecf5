/*
 * Holds one nested constant giving the package-qualified C2D_MESSAGE permission name.
 */
package com.calvotor.PhantasyStarOnline2es;

public final class Manifest
{
	 public final static class permission
	 {
	 	public final static String C2D_MESSAGE							= "com.calvotor.PhantasyStarOnline2es.permission.C2D_MESSAGE";
	 }
}
