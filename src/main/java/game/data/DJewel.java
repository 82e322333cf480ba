package game.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The user's socketed gems (actor "jewel", also gem_equip.php / gem_group.php "jewel"):
 * {"<part 1..10>": {"<slot 1..5>": item as DItem reads it (type 2)}}. An empty array ([]) means
 * no gems.
 */
public class DJewel {
	HashMap<String, HashMap<String, DItem>> parts = new HashMap<String, HashMap<String, DItem>>();

	/**
	 * json is a JSONObject, or an empty JSONArray, whose cast fails and leaves no gems.
	 */
	public DJewel(Object json) {
		try {
			JSONObject jo = (JSONObject) json;
			Iterator<String> its = jo.keys();
			while (its.hasNext()) {
				String part = its.next();
				JSONObject slots = jo.getJSONObject(part);
				HashMap<String, DItem> map = new HashMap<String, DItem>();
				parts.put(part, map);
				Iterator<String> ks = slots.keys();
				while (ks.hasNext()) {
					String slot = ks.next();
					map.put(slot, new DItem(slots.getJSONObject(slot)));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gems of a part keyed by slot; empty, never null, when the part has none.
	 */
	public HashMap<String, DItem> findPart(String part) {
		HashMap<String, DItem> map = parts.get(part);
		return map == null ? new HashMap<String, DItem>() : map;
	}

	/**
	 * The gem in a slot of a part, or null.
	 */
	public DItem findJewel(String part, String slot) {
		return findPart(part).get(slot);
	}
}
