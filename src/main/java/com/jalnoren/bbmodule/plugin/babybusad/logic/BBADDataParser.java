/*
 * Turns ad-server JSON responses into ad model objects. Each public entry point needs a body whose
 * "status" is the string "1" and whose "data" is an array. parseListing and parseListingShutdown
 * map every element to a BBADListingUnitData, while parse takes only the first element and splits
 * it by placement key into groups of units. Null, empty or failed-status input yields an empty
 * result rather than null, while malformed JSON, a missing "status" or "data", or wrong value
 * types throw. Protected unit fields are decoded through CodeC, whose static sk is set from each
 * unit before decoding.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import com.jalnoren.utils.CodeC;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBADDataParser {

	public static ArrayList<BBADListingUnitData> parseListing(String result) throws JSONException {
		ArrayList<BBADListingUnitData> listing = new ArrayList<BBADListingUnitData>();
		// A null or empty body skips parsing and returns an empty list.
		if (result != null && !"".equals(result)) {
			JSONObject mJSONObject = new JSONObject(result);

			// 1：成功 其它失败
			String status = mJSONObject.getString("status");
			if (isStatusOk(status)) {
				// getJSONArray throws JSONException when "data" is absent, so a successful status
				// without data fails instead of returning empty.
				JSONArray dataArray = mJSONObject.getJSONArray("data");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						Object data = dataArray.get(i);
						// Every element must be a JSON object, or the cast throws
						// ClassCastException.
						BBADListingUnitData d = doParseListing((JSONObject) data);
						listing.add(d);
					}
				}
			}
		}
		return listing;
	}

	/**
	 * Same flow as parseListing; each element goes through doParseListingShutdown, which reads the
	 * same keys.
	 */
	public static ArrayList<BBADListingUnitData> parseListingShutdown(String result) throws JSONException {
		ArrayList<BBADListingUnitData> listing = new ArrayList<BBADListingUnitData>();
		if (result != null && !"".equals(result)) {
			JSONObject mJSONObject = new JSONObject(result);

			// 1：成功 其它失败
			String status = mJSONObject.getString("status");
			if (isStatusOk(status)) {
				JSONArray dataArray = mJSONObject.getJSONArray("data");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						Object data = dataArray.get(i);
						BBADListingUnitData d = doParseListingShutdown((JSONObject) data);
						listing.add(d);
					}
				}
			}
		}
		return listing;
	}

	/**
	 * Always returns an object: an empty BBADWholeData when the body is blank, the status is not
	 * "1" or the array is empty.
	 */
	public static BBADWholeData parse(String result) throws Exception {
		BBADWholeData mWholeData = new BBADWholeData();
		if (result != null && !"".equals(result)) {
			JSONObject mJSONObject = new JSONObject(result);

			// 1：成功 其它失败
			String status = mJSONObject.getString("status");
			if (isStatusOk(status)) {
				JSONArray dataArray = mJSONObject.getJSONArray("data");
				if (dataArray != null && dataArray.length() > 0) {
					// Only the first element is read; any further entries are ignored.
					Object data = dataArray.get(0);
					mWholeData =  doParse((JSONObject) data);
				}
			}
		}
		return mWholeData;
	}

	private static BBADWholeData doParse(JSONObject data) throws Exception {
		BBADWholeData result = new BBADWholeData();
		if (data != null && data.length() > 0) {
			// 取出各状态节点的data
			JSONObject startup = null;
			JSONObject shutdown = null;
			JSONObject infix = null;
			JSONObject inside1 = null;
			JSONObject inside2 = null;
			JSONObject inside3 = null;
			JSONObject banner = null;
			JSONObject video = null;
			JSONObject transition = null;
			JSONObject pause = null;
			JSONObject push = null;

			// 检查是否存在
			if (data.has("startup")) {
				startup = data.getJSONObject("startup");
			}
			if (data.has("shutdown")) {
				shutdown = data.getJSONObject("shutdown");
			}
			if (data.has("infix")) {
				infix = data.getJSONObject("infix");
			}
			if (data.has("inside_1")) {
				inside1 = data.getJSONObject("inside_1");
			}
			if (data.has("inside_2")) {
				inside2 = data.getJSONObject("inside_2");
			}
			if (data.has("inside_3")) {
				inside3 = data.getJSONObject("inside_3");
			}
			if (data.has("transition")) {
				transition = data.getJSONObject("transition");
			}
			if (data.has("banner")) {
				banner = data.getJSONObject("banner");
			}
			if (data.has("video")) {
				video = data.getJSONObject("video");
			}
			if (data.has("pause")) {
				pause = data.getJSONObject("pause");
			}
			if (data.has("push")) {
				push = data.getJSONObject("push");
			}

			// 每个广告数据
			result.setStartup(doParseGroup(startup));
			result.setShutdown(doParseGroup(shutdown));
			result.setInfix(doParseGroup(infix));
			result.setInside1(doParseGroup(inside1));
			result.setInside2(doParseGroup(inside2));
			result.setInside3(doParseGroup(inside3));
			result.setTransition(doParseGroup(transition));
			result.setBanner(doParseGroup(banner));
			result.setVideo(doParseGroup(video));
			result.setPause(doParseGroup(pause));
			result.setPush(doParseGroup(push));

		}
		return result;
	}

	private static BBADListingUnitData doParseListing(JSONObject data) throws JSONException {
		BBADListingUnitData po = new BBADListingUnitData();
		if (data != null && data.length() > 0) {
			// Missing keys fall back to id 0, a null app key and check-install 0.
			int id = 0;
			String app_key = null;
			int is_check_install = 0;

			if (data.has("id")) {
				id = data.getInt("id");
			}
			if (data.has("app_key")) {
				app_key = data.getString("app_key");
			}
			if (data.has("is_check_install")) {
				is_check_install = data.getInt("is_check_install");
			}
			po.setId(id);
			po.setAppKey(app_key);
			po.setCheckInstall(is_check_install);
		}
		return po;
	}

	private static BBADListingUnitData doParseListingShutdown(JSONObject data) throws JSONException {
		BBADListingUnitData po = new BBADListingUnitData();
		if (data != null && data.length() > 0) {
			int id = 0;
			String app_key = null;
			int is_check_install = 0;

			if (data.has("id")) {
				id = data.getInt("id");
			}
			if (data.has("app_key")) {
				app_key = data.getString("app_key");
			}
			if (data.has("is_check_install")) {
				is_check_install = data.getInt("is_check_install");
			}
			po.setId(id);
			po.setAppKey(app_key);
			po.setCheckInstall(is_check_install);
		}
		return po;
	}

	private static BBADGroupData doParseGroup(JSONObject object) throws Exception {
		BBADGroupData result = new BBADGroupData();
		// Within a group, "data", "show_rule" and "upload_rule" are each optional; an absent or
		// empty data array leaves the group's data unset.
		if (object != null) {
			JSONArray data = null;
			String showRule = null;
			String uploadRule = null;

			if (object.has("data")) {
				data = object.getJSONArray("data");
			}
			if (object.has("show_rule")) {
				showRule = object.getString("show_rule");
			}
			if (object.has("upload_rule")) {
				uploadRule = object.getString("upload_rule");
			}

			if (data != null && data.length() > 0) {
				result.setData(doParseUnit(data));
			}
			if (showRule != null) {
				// The rules are read as strings and trimmed before parsing, so both 3 and " 3 "
				// give 3. A blank or non-numeric value throws NumberFormatException, which aborts
				// the whole parse.
				result.setShowRule(Integer.parseInt(showRule.trim()));
			}
			if (uploadRule != null) {
				result.setUploadRule(Integer.parseInt(uploadRule.trim()));
			}
		}
		return result;
	}

	private static ArrayList<BBADUnitData> doParseUnit(JSONArray object) throws Exception {
		ArrayList<BBADUnitData> result = new ArrayList<BBADUnitData>();
		if (object != null && object.length() > 0) {
			for (int i = 0; i < object.length(); i++) {
				// Each array element must be an object, or getJSONObject throws.
				JSONObject o = object.getJSONObject(i);
				BBADUnitData data = new BBADUnitData();
				String id = null;
				String ad_id = null;
				int ad_type = 0;
				String name = null;
				int source = 0;
				String url = null;
				String detail = null;
				String detail_url = null;
				int promotion_type = 0;
				String open_url = null;
				String open_sk_url = null;
				String appName = null;
				String app_key = null;
				int sort = 0;
				String ext1 = null;
				String ext2 = null;
				String ext3 = null;
				String exposure_url = null;
				String sk = null;
				String um_key = null;
				int open_type = 0;
				int weight = 0;
				int is_top = 0;
				int show_type = 0;
				int material_type = 0;
				String text_source = null;
				String h5Data = null;

				if (o.has("id")) {
					id = o.getString("id");
				}
				if (o.has("ad_id")) {
					ad_id = o.getString("ad_id");
				}
				if (o.has("ad_type")) {
					ad_type = o.getInt("ad_type");
				}
				if (o.has("name")) {
					name = o.getString("name");
				}
				if (o.has("source")) {
					// source, sort and open_type accept numbers or numeric strings, and a blank
					// value becomes 0; for example " " trims to "" and parses as 0.
					String v = o.getString("source").trim();
					if (v == null || "".equals(v)) {
						v = "0";
					}
					source = Integer.parseInt(v);
				}
				if (o.has("url")) {
					url = o.getString("url");
				}
				if (o.has("detail")) {
					detail = o.getString("detail");
				}
				if (o.has("detail_url")) {
					detail_url = o.getString("detail_url");
				}
				if (o.has("promotion_type")) {
					promotion_type = o.getInt("promotion_type");
				}
				if (o.has("open_url")) {
					open_url = o.getString("open_url");
				}
				if (o.has("open_sk_url")) {
					open_sk_url = o.getString("open_sk_url");
				}
				if (o.has("app_name")) {
					appName = o.getString("app_name");
				}
				if (o.has("app_key")) {
					app_key = o.getString("app_key");
				}
				if (o.has("sort")) {
					String v = o.getString("sort").trim();
					if (v == null || "".equals(v)) {
						v = "0";
					}
					sort = Integer.parseInt(v);
				}
				if (o.has("ext1")) {
					ext1 = o.getString("ext1");
				}
				if (o.has("ext2")) {
					ext2 = o.getString("ext2");
				}
				if (o.has("ext3")) {
					ext3 = o.getString("ext3");
				}
				if (o.has("exposure_url")) {
					exposure_url = o.getString("exposure_url");
				}
				if (o.has("sk")) {
					sk = o.getString("sk");
				}
				if (o.has("um_key")) {
					um_key = o.getString("um_key");
				}
				if (o.has("open_type")) {
					String v = o.getString("open_type").trim();
					if (v == null || "".equals(v)) {
						v = "0";
					}
					open_type = Integer.parseInt(v);
				}

				try {
					// Decoding runs only when the unit carries a non-empty sk. That sk is stored
					// in the static CodeC.sk before any decode, and the value stays there after
					// this unit is done.
					if (sk != null && !"".equals(sk)) {
						CodeC.sk = sk.trim();
						String de_um_key = "";
						if (um_key != null && !"".equals(um_key)) {
							// A missing or empty encoded value becomes "" rather than null after
							// this block.
							de_um_key = CodeC.decode(um_key);
						}
						String de_open_sk_url = "";
						if (open_sk_url != null && !"".equals(open_sk_url)) {
							de_open_sk_url = CodeC.decode(open_sk_url);
						}
						// The fields are reassigned only after both decodes succeed. If either
						// decode throws, the exception is printed and um_key, open_sk_url and
						// open_url keep their raw values.
						open_sk_url = de_open_sk_url;
						// Unless open_type is 4, the decoded open_sk_url replaces open_url; for
						// example open_type 1 makes open_url equal to the decoded value.
						if (open_type != 4) {
							open_url = open_sk_url;
						}
						um_key = de_um_key;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (o.has("material_type")) {
					material_type = o.getInt("material_type");
				}
				if (o.has("text_source")) {
					text_source = o.getString("text_source");
				}

				if (o.has("h5_data")) {
					h5Data = o.getString("h5_data");
				}

				data.setAdID(ad_id);
				data.setName(name);
				data.setAppName(appName);
				data.setSource(source);
				data.setUrl(url);
				data.setDetailUrl(detail_url);
				data.setOpenType(open_type);
				data.setOpenUrl(open_url);
				data.setOpenSkUrl(open_sk_url);
				data.setWeight(weight);
				data.setTop(is_top);
				data.setShowType(show_type);
				data.setAppKey(app_key);
				data.setExt1(ext1);
				data.setExt2(ext2);
				data.setExt3(ext3);
				data.setExposureUrl(exposure_url);
				data.setAdType(ad_type);
				data.setId(id);
				data.setDetail(detail);
				data.setPromotionType(promotion_type);
				data.setSort(sort);
				data.setSk(sk);
				data.setUmKey(um_key);
				data.setOpenType(open_type);
				data.setMaterialType(material_type);
				data.setTextSource(text_source);
				data.setH5Data(h5Data);
				result.add(data);
			}
		}
		return result;
	}

	private static boolean isStatusOk(String status) {
		boolean result = false;
		// Only the exact string "1" counts as success; any other value makes the parsers return
		// empty results.
		if ("1".equals(status)) {
			result = true;
		}
		return result;
	}
}
