package com.galvefen.hdb3;

public final class Manifest 
{
	public static final class permission 
	{
		/**
		 * Permission name, prefixed with the app package com.galvefen.hdb3.
		 */
		public static final String C2D_MESSAGE="com.galvefen.hdb3.permission.C2D_MESSAGE";
	}
}
