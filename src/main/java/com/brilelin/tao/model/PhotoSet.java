package com.brilelin.tao.model;

import java.util.ArrayList;

/**
 * One loaded goods list (a main tab or an activity list) with its banner ads. The lists are never
 * null.
 */
public class PhotoSet {
	public String title;
	/** The common JavaScript for the detail page. */
	public String subtitle;

	private final ArrayList<GoodsItem> sections = new ArrayList<GoodsItem>();
	private final ArrayList<GoodsItem> pendingSections = new ArrayList<GoodsItem>();
	private final ArrayList<AdItem> photos = new ArrayList<AdItem>();

	public PhotoSet() {
	}

	/** Header rows and goods rows in one list. */
	public ArrayList<GoodsItem> getSections() {
		return sections;
	}

	public ArrayList<GoodsItem> getPendingSections() {
		return pendingSections;
	}

	/** The banner ads. */
	public ArrayList<AdItem> getPhotos() {
		return photos;
	}

	/**
	 * Empties the set. With recycle true (the owner is being destroyed) all bitmaps, banner ones
	 * included, are recycled first.
	 */
	public void reset(boolean recycle) {
		if (recycle) {
			recycleAll();
			for (AdItem ad : photos) {
				ad.releaseBitmap();
			}
		}
		sections.clear();
		pendingSections.clear();
		photos.clear();
		title = null;
		subtitle = null;
	}

	/**
	 * Frees the goods bitmaps. Banner bitmaps are kept, because the banner may still show them.
	 */
	public void recycleAll() {
		for (GoodsItem item : sections) {
			item.releaseBitmap();
		}
		for (GoodsItem item : pendingSections) {
			item.releaseBitmap();
		}
	}
}
