/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.eltefen.es;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.eltefen.es.permission.C2D_MESSAGE";
	}
}
