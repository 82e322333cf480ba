package game.root;

/**
 * Base of the popup modules. A popup opens with its own init(...), sets rund at the end of it and
 * clears rund in dispose. Owners call update() every frame, also before the first init.
 */
public class MBase {
	/** True while the popup is open. */
	public boolean rund;

	/**
	 * Runs one frame of the popup. Returns true while it is open, so that the owner skips the rest
	 * of its frame.
	 */
	public boolean update() {
		return false;
	}

	/**
	 * Frees the popup's sprites and closes it.
	 */
	public void dispose() {
		rund = false;
	}
}
