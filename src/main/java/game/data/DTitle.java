package game.data;

import org.json.JSONArray;

/**
 * The title (称号) table (login "title"). Its keys are set by its reader (LTitle); none is read
 * yet.
 */
public class DTitle {

	public DTitle(JSONArray json) {
	}
}
