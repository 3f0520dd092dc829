package com.mx.garrano;

/**
 * 应用权限名
 */
public final class Manifest {
	/**
	 * Permission name strings used by this app; each must match the name declared in the manifest.
	 */
	public static final class permission {
	    public static final String C2D_MESSAGE="com.mx.garrano.permission.C2D_MESSAGE";
	    public static final String MESSAGE="com.mx.garrano.push.permission.MESSAGE";
	    public static final String MIPUSH_RECEIVE="com.mx.garrano.permission.MIPUSH_RECEIVE";
		public static final String Study_SERVICE="com.mx.garrano.service.Study_SERVICE";
	}
}
