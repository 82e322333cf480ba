package cn.uc.gamesdk.open;

/**
 * Stand-in for the UC game SDK: the order handed to events 7 and 8. It is never paid.
 */
public class OrderInfo {
	String orderId;
	float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}
}
