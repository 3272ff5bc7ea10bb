/*
 * Holds the single value that the texts the app sends all share.
 */
package com.solrator.suites.photos.constant;

public class Constant {
	/** The store page of this app, added to the text of every mail and share. */
	public static final String AppUrl = "https://play.google.com/store/apps/details?id=com.selfiecamera.face.placer";
}
