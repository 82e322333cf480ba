package game.data;

import org.json.JSONObject;

/**
 * A row of the lottery table (login "lb"). Its keys are set by its reader, the lottery page
 * (ALb); none is read yet.
 */
public class DLb {

	public DLb(JSONObject json) {
	}
}
