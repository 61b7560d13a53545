package com.brilelin.tao.model;

/**
 * One banner ad. type 0 opens url as a web page; any other type opens the activity list for id.
 */
public class AdItem extends ImageItem {
	public int id;
	public int type;
	public String title;
	public String url;
}
