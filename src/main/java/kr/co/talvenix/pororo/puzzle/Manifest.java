/*
 * Defines the name of the app's C2D_MESSAGE permission as a constant.
 */
package kr.co.talvenix.pororo.puzzle;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="kr.co.talvenix.pororo.puzzle.permission.C2D_MESSAGE";
		
	}
}
