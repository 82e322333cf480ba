package game.activity;

/**
 * Configured activity of type 1 (accumulated spending): AActivityA with its own words.
 */
public class AActivityB extends AActivityA {

	@Override
	String[] words() {
		return new String[] { "累计消费", "活动期间累计消费钻石达到要求即可领取奖励", "当前累计消费：", "累计消费满",
				"钻石" };
	}
}
