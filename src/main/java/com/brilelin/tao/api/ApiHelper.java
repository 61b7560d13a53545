package com.brilelin.tao.api;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.f.Result;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.model.AdItem;
import com.brilelin.tao.model.AppConfig;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the JSON request bodies and parses the replies. Every reply is an envelope
 * {"code":100,"msg":"..","data":{..}}; code 100 is success. The parsers never throw: null or
 * unreadable text gives a result with code 0, and value is filled only on code 100.
 */
public final class ApiHelper {
	private static final int CODE_SUCCESS = 100;
	/** First GoodsItem.index of a set; keeps the row tags apart from the banner tags -1, 0..n-1. */
	private static final int FIRST_INDEX = 10000;

	private ApiHelper() {
	}

	/** Type 2: {"cid":goodsType}. */
	public static JSONObject buildGoodsRequest(int goodsType) {
		return body("cid", goodsType);
	}

	/** Type 4: {"target":targetId,"gid":goodsId}. */
	public static JSONObject buildClickRequest(String targetId, String goodsId) {
		return body("target", targetId, "gid", goodsId);
	}

	/** Type 3: {"content":content,"contact":contact}. */
	public static JSONObject buildFeedbackRequest(String content, String contact) {
		return body("content", content, "contact", contact);
	}

	/** Type 5: {"pid":productId,"desc":desc,"contact":contact}. */
	public static JSONObject buildGoodsErrorRequest(long productId, String desc, String contact) {
		return body("pid", productId, "desc", desc, "contact", contact);
	}

	/** Type 6: {"id":id}, id being an AdItem.id. */
	public static JSONObject buildActListRequest(int id) {
		return body("id", id);
	}

	/** Type 1: {"ver":versionCode,"cfgVer":cfgVer,"user":1 when the user asked, else 0}. */
	public static JSONObject buildCheckVersionRequest(int versionCode, int cfgVer, boolean userCheck) {
		return body("ver", versionCode, "cfgVer", cfgVer, "user", userCheck ? 1 : 0);
	}

	/** A request body of key/value pairs; a null value leaves its key out. Never null. */
	private static JSONObject body(Object... pairs) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				body.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * The goods list (type 2), live or replayed from the cache.
	 */
	public static Result<PhotoSet> parseBulletin(String text) {
		Result<PhotoSet> result = new Result<PhotoSet>();
		try {
			JSONObject root = parseEnvelope(text, result);
			if (result.code == CODE_SUCCESS) {
				result.value = parsePhotoSet(root.optJSONObject("data"));
			}
		} catch (Exception e) {
			result.code = 0;
			result.value = null;
		}
		return result;
	}

	/**
	 * The activity list (type 6); same format as the goods list.
	 */
	public static Result<PhotoSet> parseBulletinHot(String text) {
		return parseBulletin(text);
	}

	/**
	 * The update and config answer (type 1). data carries the update fields under the AppConfig
	 * field names and the server's settings under their preference keys.
	 */
	public static Result<AppConfig> parseUpdateInfo(String text) {
		Result<AppConfig> result = new Result<AppConfig>();
		try {
			JSONObject root = parseEnvelope(text, result);
			if (result.code == CODE_SUCCESS) {
				AppConfig config = new AppConfig();
				JSONObject data = root.optJSONObject("data");
				if (data != null) {
					config.versionCode = data.optInt("versionCode", 0);
					config.updateType = data.optInt("updateType", 0);
					config.apkUrl = getString(data, "apkUrl");
					config.updateDesc = getString(data, "updateDesc");
					config.cfgVer = data.optInt("cfgVer", 0);
					config.settings = data;
				}
				result.value = config;
			}
		} catch (Exception e) {
			result.code = 0;
			result.value = null;
		}
		return result;
	}

	/**
	 * Replies that carry only a code (types 3, 4, 5).
	 */
	public static ResultBase parseBaseResponse(String text) {
		ResultBase result = new ResultBase();
		try {
			parseEnvelope(text, result);
		} catch (Exception e) {
			result.code = 0;
		}
		return result;
	}

	/**
	 * Parses the envelope and sets result.code. Returns the root object, or null (code left 0)
	 * when text is null; throws when text is not a JSON object.
	 */
	private static JSONObject parseEnvelope(String text, ResultBase result) throws JSONException {
		if (text == null) {
			return null;
		}
		JSONObject root = new JSONObject(text);
		result.code = root.optInt("code", 0);
		return root;
	}

	/**
	 * Keys: title, js (-> subtitle), ads, sections, pending. A missing data gives an empty set.
	 */
	private static PhotoSet parsePhotoSet(JSONObject data) {
		PhotoSet set = new PhotoSet();
		if (data == null) {
			return set;
		}
		set.title = getString(data, "title");
		set.subtitle = getString(data, "js");

		JSONArray ads = data.optJSONArray("ads");
		if (ads != null) {
			for (int i = 0; i < ads.length(); i++) {
				JSONObject o = ads.optJSONObject(i);
				if (o != null) {
					set.getPhotos().add(parseAd(o));
				}
			}
		}

		// One counter for the whole set keeps every index unique.
		int next = FIRST_INDEX;
		next = parseSections(data.optJSONArray("sections"), set.getSections(), next);
		parseSections(data.optJSONArray("pending"), set.getPendingSections(), next);
		return set;
	}

	/** Keys: id, type, title, url, img (-> filePath), w, h. */
	private static AdItem parseAd(JSONObject o) {
		AdItem ad = new AdItem();
		ad.id = o.optInt("id", 0);
		ad.type = o.optInt("type", 0);
		ad.title = getString(o, "title");
		ad.url = getString(o, "url");
		ad.filePath = getString(o, "img");
		ad.width = o.optInt("w", 0);
		ad.height = o.optInt("h", 0);
		return ad;
	}

	/**
	 * Appends each section to rows: a header row when it has a date or notice, then its goods.
	 * Returns the next free index.
	 */
	private static int parseSections(JSONArray sections, ArrayList<GoodsItem> rows, int next) {
		if (sections == null) {
			return next;
		}
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.optJSONObject(i);
			if (section == null) {
				continue;
			}
			String date = getString(section, "date");
			String notice = getString(section, "notice");
			if (!DeviceUtils.isEmpty(date) || !DeviceUtils.isEmpty(notice)) {
				GoodsItem header = new GoodsItem();
				header.isHeader = true;
				header.date = date;
				header.notice = notice;
				header.index = next++;
				rows.add(header);
			}
			JSONArray goods = section.optJSONArray("goods");
			if (goods == null) {
				continue;
			}
			for (int j = 0; j < goods.length(); j++) {
				JSONObject o = goods.optJSONObject(j);
				if (o != null) {
					GoodsItem item = parseGoods(o);
					item.index = next++;
					rows.add(item);
				}
			}
		}
		return next;
	}

	/**
	 * Keys: id, pid (default id), title, price, oprice, orders, sales, note, pic (-> largePicUrl,
	 * default bigPic), bigPic (-> picUrl, default pic), shareImg (default bigPic), url, js.
	 */
	private static GoodsItem parseGoods(JSONObject o) {
		GoodsItem item = new GoodsItem();
		item.goodsId = o.optLong("id", 0);
		item.productId = o.optInt("pid", (int) item.goodsId);
		item.title = getString(o, "title");
		item.price = getString(o, "price");
		item.originalPrice = getString(o, "oprice");
		item.orderCount = getString(o, "orders");
		item.salesCount = getString(o, "sales");
		item.editorNote = getString(o, "note");
		// The adapter draws picUrl in full-width rows and largePicUrl as the list thumbnail.
		item.picUrl = getString(o, "bigPic");
		item.largePicUrl = getString(o, "pic");
		if (DeviceUtils.isEmpty(item.picUrl)) {
			item.picUrl = item.largePicUrl;
		}
		if (DeviceUtils.isEmpty(item.largePicUrl)) {
			item.largePicUrl = item.picUrl;
		}
		item.imageUrl = getString(o, "shareImg");
		if (DeviceUtils.isEmpty(item.imageUrl)) {
			item.imageUrl = item.picUrl;
		}
		item.url = getString(o, "url");
		item.pageJs = getString(o, "js");
		return item;
	}

	/**
	 * The value as text; numbers are accepted. A missing key or JSON null gives null (optString
	 * would give "null").
	 */
	private static String getString(JSONObject o, String key) {
		Object value = o.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return String.valueOf(value);
	}

}
