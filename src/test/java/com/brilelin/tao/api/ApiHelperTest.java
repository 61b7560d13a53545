/*
 * Feeds raw reply strings to the ApiHelper parsers and checks each Result: one test covers input
 * that cannot be read or is refused, the other one full list reply, whose rows layout() reduces to
 * a string so order and header placement compare in a single assert.
 */
package com.brilelin.tao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilelin.tao.f.Result;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reply parsers the list, update and report jobs rest on: they never throw, fill a value only
 * on code 100, and lay a list reply out as header and goods rows with unique indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
	@Test
	public void unreadableOrFailedRepliesGiveNoValue() {
		// Null, empty, non-JSON, an array, a cut-off object and an object without code must each
		// give code 0 and no value; the text is also the assert message, so a failure names its
		// input.
		for (String text : new String[] { null, "", "<html>502</html>", "[1,2]", "{\"code\":100,", "{\"msg\":\"ok\"}" }) {
			Result<PhotoSet> list = ApiHelper.parseBulletin(text);
			assertEquals(text, 0, list.code);
			assertNull(text, list.value);
			assertNull(text, ApiHelper.parseUpdateInfo(text).value);
			assertEquals(text, 0, ApiHelper.parseBaseResponse(text).code);
		}
		// Code 102 is passed through, yet no value is filled even though data is present.
		String refused = "{\"code\":102,\"msg\":\"unknown\",\"data\":{\"title\":\"t\",\"versionCode\":9}}";
		assertEquals(102, ApiHelper.parseBulletin(refused).code);
		assertNull(ApiHelper.parseBulletin(refused).value);
		assertNull(ApiHelper.parseUpdateInfo(refused).value);
		assertEquals(102, ApiHelper.parseBaseResponse(refused).code);
	}

	@Test
	public void listReplyBecomesHeaderAndGoodsRows() {
		// Three sections (date and notice with two goods, notice only, neither) plus one pending
		// section.
		String text = "{\"code\":100,\"data\":{\"title\":\"9.9\",\"js\":null,"
				+ "\"ads\":[{\"id\":7,\"img\":\"http://img.example/img/a.png\"}],"
				+ "\"sections\":["
				+ "{\"date\":\"12-16\",\"notice\":\"new\",\"goods\":[{\"id\":1,\"pid\":51,\"pic\":\"s1\",\"bigPic\":\"l1\",\"shareImg\":\"x1\"},"
				+ "{\"id\":2,\"title\":null,\"pic\":\"s2\"}]},"
				+ "{\"notice\":\"old\",\"goods\":[{\"id\":3,\"pic\":\"s3\",\"bigPic\":\"l3\"}]},"
				+ "{\"goods\":[{\"id\":4,\"bigPic\":\"l4\"}]}],"
				+ "\"pending\":[{\"date\":\"12-17\",\"goods\":[{\"id\":5}]}]}}";
		Result<PhotoSet> result = ApiHelper.parseBulletin(text);
		assertEquals(100, result.code);
		PhotoSet set = result.value;
		assertEquals("9.9", set.title);
		assertNull(set.subtitle);
		assertEquals("http://img.example/img/a.png", set.getPhotos().get(0).filePath);

		List<GoodsItem> rows = set.getSections();
		// A header row per section with a date or notice; none for the third.
		assertEquals("H 1 2 H 3 4", layout(rows));
		assertEquals("H 5", layout(set.getPendingSections()));
		Set<Integer> indexes = new HashSet<Integer>();
		List<GoodsItem> all = new ArrayList<GoodsItem>(rows);
		all.addAll(set.getPendingSections());
		for (GoodsItem row : all) {
			assertTrue(row.index >= 10000);
			// HashSet.add returns false on a repeat, so an index shared by any two rows, current
			// or pending, fails here.
			assertTrue(indexes.add(row.index));
		}
		assertEquals("12-16", rows.get(0).date);

		GoodsItem full = rows.get(1), bare = rows.get(2), noShare = rows.get(4);
		// The test expects bigPic in picUrl, pic in largePicUrl, and shareImg in imageUrl when it
		// is given.
		assertEquals(51, full.productId);
		assertEquals("l1", full.picUrl);
		assertEquals("s1", full.largePicUrl);
		assertEquals("x1", full.imageUrl);
		// Without pid, productId falls back to id 2; with only pic given, picUrl and imageUrl both
		// take s2.
		assertEquals(2, bare.productId);
		assertNull(bare.title);
		assertEquals("s2", bare.picUrl);
		assertEquals("s2", bare.imageUrl);
		assertEquals("l3", noShare.imageUrl);
		assertEquals("l4", rows.get(5).largePicUrl);
	}

	/** "H" for a header row, the goods id for a goods row. */
	private static String layout(List<GoodsItem> rows) {
		// A space goes before each entry but the first, so six rows give "H 1 2 H 3 4".
		StringBuilder sb = new StringBuilder();
		for (GoodsItem row : rows) {
			sb.append(sb.length() == 0 ? "" : " ").append(row.isHeader ? "H" : String.valueOf(row.goodsId));
		}
		return sb.toString();
	}
}
