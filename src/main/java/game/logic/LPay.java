package game.logic;

import cedong.time.games.muse.MainActivity;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import game.data.DPayGoods;
import game.root.RT;
import game.root.RV;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class LPay {

	MainActivity activity;
	public LPay(MainActivity activity) {
		this.activity = activity;
	}
	boolean isFind = false;
	SDKEventReceiver eventReceiver = new SDKEventReceiver(){
		// order created
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo){
			if (orderInfo!=null){
				isFind = true;
				// A pending order: RT's loop polls pay.php until it is found.
				RV.save.findPay = true;
				RV.save.Save();
			}
		}
		
		// user left the pay screen
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo){
			if (orderInfo!=null && isFind){
				isFind=false;
				RV.rTask.SetMainEvent(payEvent);
			}
		}
	};
	
	RT.Event payEvent = new RT.Event(){
		boolean e;
		@Override
		public boolean SEvent() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			 e = LUser.findPay();
			return false;
		}
		@Override
		public boolean EEvent() {
			if(e){
				MainActivity.ShowToast("≧▽≦充值成功！");
				RV.isPay = true;
				RV.save.findPay = false;
				RV.save.Save();
			}else{
				MainActivity.ShowToast("未查询到充值信息");
			}
			return false;
		}
	};
	
	public void pay(DPayGoods pay){
		isFind=false;
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		String orderId = makerOrderId();
		SDKParams sdkParams = new SDKParams();
		String str = RV.selectServer.id+","+RV.User.uid+","+pay.id;
		sdkParams.put("callbackInfo", str);
		sdkParams.put("notifyUrl",RV.ConfigUrl+"aligames/samples/PayCallbackService.php");
		sdkParams.put("amount", pay.price+"");
		sdkParams.put("cpOrderId", orderId);
		sdkParams.put("accountId", RV.save.oneID.replaceAll("aligames", ""));
		sdkParams.put("signType", "MD5");
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("accountId", RV.save.oneID.replaceAll("aligames", ""));
		map.put("amount",pay.price+"");
		map.put("callbackInfo", str);
		map.put("cpOrderId", orderId);
		map.put("notifyUrl",RV.ConfigUrl+"aligames/samples/PayCallbackService.php");
		sdkParams.put("sign", sign(map,"YOUR_SIGN_KEY"));
		
		try {
			UCGameSdk.defaultSdk().pay(RV.activity, sdkParams);
		} catch (IllegalArgumentException e) {
		} catch (AliNotInitException e) {
		} catch (AliLackActivityException e) {
		}
	}
	public static String sign(Map<String,String> reqMap,String signKey){
		// 请求参数内容按字典顺序排序：
		TreeMap<String,String> signMap=new TreeMap<String,String>(reqMap); 
		 
		
		// 拼接签名参数（不包括 sign、signType 字段）：
		StringBuilder stringBuilder=new StringBuilder(1024);
		for(Map.Entry<String,String> entry : signMap.entrySet()){
			if(entry.getKey().equals("sign")||entry.getKey().equals("signType")){
				continue;
			}
			if(entry.getValue()!=null){
				stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		// 拼接 SDK 分配的 KEY 后计算md5值，得到 sign
		stringBuilder.append(signKey);
		String signSrc = stringBuilder.toString().replaceAll("&", "");
		 
		
		// MD5
		return md5(signSrc).toLowerCase();
	}
	
	private static String md5(String signSrc) {
		MessageDigest  md5test=null;
		try {
			md5test = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		md5test.update(signSrc.getBytes());
		
		byte[] digestBytes=md5test.digest();
		int offset=0;
		  
		StringBuffer buf=new StringBuffer("");
		for(int i=0;i<digestBytes.length;i++){
			offset=digestBytes[i];
			if(offset<0)offset+=256;
			if(offset<16)buf.append("0");
			buf.append(Integer.toHexString(offset));
		}
		
		return buf.toString();
	}
	public static void updateUser(){
		if(RV.User!=null){
			long level = RV.User.level;          
			long time = RV.creatDate;           
			SDKParams sdkParams = new SDKParams();  
			sdkParams.put("roleId",RV.User.uid+"");
			sdkParams.put("roleName",RV.User.name);
			sdkParams.put("roleLevel", level);
			sdkParams.put("roleCTime", time);  
			sdkParams.put("zoneId", RV.selectServer.id+""); 
			sdkParams.put("zoneName", RV.selectServer.name);
			try {
				UCGameSdk.defaultSdk().submitRoleData(RV.activity, sdkParams);
			} catch (IllegalArgumentException e) {
			} catch (AliNotInitException e) {
			} catch (AliLackActivityException e) {
			}  
		}
	}
	
	public static String makerOrderId() {
		String orderCode = "CD";
		Date date = new Date();
		orderCode += date.getTime();
		Random r = new Random();
		orderCode += r.nextInt(9000 - 1000) + 1000;

		return orderCode;
	}
}
