/*
 * Public mutable fields describing one listing (price, title, shop, picture and detail URLs, size,
 * sales, stock, selection), passed to requestBitmaps.
 */
package com.brilelin.tao.download;

/**
 * 
 * 自定义图片参数供提取
 *
 */

public final class ImageParams {
	public String price = null;
	public String title = null;
	public String shopName = null;
	public String picUrl = null;
	public String detailUrl = null;
	public int width = 0;
	public int height = 0;
	public int sales = 0;
	public int stock = 0;
	public boolean selected = false;
	
}
