package weldavan.game.scene;

/**
 * Base of every scene. The constructor runs Bulid(args) and then Init(), so both run before the
 * subclass's own field initialisers. The host calls update() once per frame on the current scene;
 * dispose() is left to the game.
 */
public class SBase {

	/** Runs Init() only. */
	public SBase() {
		Init();
	}

	/** Runs Bulid(data), then Init(). */
	public SBase(Object... data) {
		Bulid(data);
		Init();
	}

	/** Takes the constructor arguments. */
	public void Bulid(Object... data) {
	}

	/** Builds the scene. */
	public void Init() {
	}

	public void update() {
	}

	public void dispose() {
	}
}
