package game.activity;

/**
 * Configured activity of any other type: AActivityA with general words.
 */
public class AActivityC extends AActivityA {

	@Override
	String[] words() {
		return new String[] { "限时活动", "活动期间进度达到要求即可领取奖励", "当前进度：", "进度达到", "" };
	}
}
