package com.brilelin.tao.model;

/**
 * One row of a goods list: a section header (isHeader, date, notice) or a goods entry.
 */
public class GoodsItem extends CachedImage {
	/** true for a section header row. */
	public boolean isHeader;
	/** Unique within its PhotoSet and at least 10000; also the tag of the row's picture view. */
	public int index;
	/** 0 idle, 1 picture loading. */
	public int loadState;

	// Section header
	public String date;
	public String notice;

	// Goods entry
	public long goodsId;
	public int productId;
	public String title;
	public String price;
	public String originalPrice;
	public String orderCount;
	public String salesCount;
	public String editorNote;
	/** Small picture. */
	public String picUrl;
	/** Large picture; never empty when picUrl is set. */
	public String largePicUrl;
	/** Picture for shares. */
	public String imageUrl;
	/** Detail page. */
	public String url;
	/** JavaScript run on the detail page after it loads. */
	public String pageJs;
}
