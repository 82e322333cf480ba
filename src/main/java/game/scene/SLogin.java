/*
 * Runs the login scene: Bulid turns an optional JSON config into a server list, Init builds the
 * sprites and buttons, and update reads input each frame to pick a server, start a resource update
 * or open the SDK login. A login-success event stores the session id and hands eFand to RV.rTask.
 * eFand verifies the session over HTTP and then runs eLogin, which logs in to the chosen server
 * and switches scene. Resource updates run on a daemon thread (getUpdateCof, downFile, endUpdate).
 * That thread writes updateMessage and the bar, which the frame loop redraws while isupdate is
 * set.
 */
package game.scene;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.IRWFile;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import weldavan.game.scene.SBase;

import game.data.DFileList;
import game.data.DJo;
import game.data.DServer;
import game.data.DServerCof;
import game.logic.LBase;
import game.logic.LPay;
import game.mini_other.MMessageBox;
import game.mini_other.MNotice;
import game.mini_other.MSelectServer;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLogin extends SBase {
	/**
	 * Dimming mask, hidden until the server selector opens; update then fades it from opacity 0 to
	 * 1 over 15 frames.
	 */
	public ISprite zz;
	int waitS=30;
	IButton Login;
	ISprite draw,back_login;
	MSelectServer mSelectServer;
	IParticle particle;
	IButton servelist;
	/**
	 * isWeb is true only when Bulid parsed at least one server; isupdate stays true while the
	 * download thread runs.
	 */
	boolean isLogin,isupdate,isWeb;
	DServer select_server;
	MNotice mNotice;
	String ssid,token;
	List<DServer> servers;
	/**
	 * Labels indexed by DServer.type, so a type of 1 shows the second entry; Init sets this only
	 * when isWeb is true.
	 */
	String[] status;
	IScrollbar updateBar;
	String updateMessage;
	MMessageBox messageBox;
	/**
	 * Defaults that Init replaces with the installed package's versionCode and versionName.
	 */
	int varCode=1;
	String versionName="";
	/**
	 * Frame countdown between redraws of the update text; Init sets it to -1 and startupdate to
	 * 60.
	 */
	public int wait;
	/**
	 * Registered with the SDK just before login is opened; event 4 stores the session id and
	 * queues eFand on the task runner.
	 */
	SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			isLogin = true;
			ssid = sid;
			RV.rTask.SetMainEvent(eFand);
		}
	};
	/**
	 * SEvent checks ssid with the verification endpoint, builds oneID from the returned accountId,
	 * points RV.baseUrl at the selected server, saves its index and then calls eLogin.SEvent
	 * inline; EEvent only forwards to eLogin.EEvent.
	 */
	RT.Event eFand=new RT.Event() {
		@Override
		public boolean SEvent() {
			JSONObject json = IWeb.getJsonObj(RV.ConfigUrl+"aligames/samples/VerifySessionTest.php?sid="+ssid);//请求服务器验证
			if (json == null) return false;
			try {
				RV.save.oneID="aligames"+json.getString("accountId");
				RV.baseUrl=select_server.url;
				RV.save.server_index=select_server.id;
				RV.save.Save();
				eLogin.SEvent();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;}
		@Override
		public boolean EEvent() {
			eLogin.EEvent();
			return false;
		}};
	/**
	 * st carries the login result from SEvent to EEvent; it starts as null, which EEvent reports
	 * as a failed login.
	 */
	RT.Event eLogin=new RT.Event() {
		DJo st = null;
		@Override
		public boolean SEvent() {
			st = LBase.Login(select_server);
			// Z 2000 puts the background above the buttons (20, 21), particles (22), bar (50) and
			// text strip (100) while the request runs.
			back_login.setZ(2000);
			if (st.code == 1) {
				IVal.scene = new SMain();
				LPay.updateUser();
			}
			return false;
		}
		@Override
		public boolean EEvent() {
			
			// 201创建ID
			// 1登录OK
			if (st==null) {
				MainActivity.ShowToast("登录失败");
				return true;
			} else if (st.code == 201) {
				SLogin.this.dispose();
				IVal.scene = new SNewGame(select_server);
			} else if (st.code == 1) {
				SLogin.this.dispose();
			} else {
				// Drops the background back to z 10 so the controls show again after a rejected
				// login.
				SLogin.this.back_login.setZ(10);
				MainActivity.ShowToast(st.msg);
			}
			return false;}};
	RT.Event event=new RT.Event() {
		@Override
		public boolean SEvent() {
			return false;
		}
		@Override
		public boolean EEvent() {
			return false;
		}};
	
	public SLogin() {
		super();
	}

	public SLogin(Object... data) {
		super(data);
	}

	@Override
	public void Bulid(Object... data) {
		super.Bulid(data);
		servers=new ArrayList<DServer>();
		if(data==null) isWeb=false;
		else{
			JSONObject json=(JSONObject) data[0];
			if(json!=null){
				RV.serverCof=new DServerCof(json);
				try {
					JSONArray ja=json.getJSONArray("server");
					for (int i = 0; i < ja.length(); i++) {
						servers.add(new DServer(ja.getJSONObject(i)));
					}
				} catch (Exception e) {}
				isWeb=!servers.isEmpty();
			}
		}
		
	}
	@Override
	public void Init() {
		try {
			IAudio.StartBGM("music/opening.mp3", RV.save.music * 60);
			back_login = new ISprite(RF.loadBitmap("title/bg.jpg"));
			back_login.setZ(10);
			draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, 100));
			draw.setZ(100);
			draw.x = 0;
			draw.y = 850;
			//获取版本版本
			
			PackageManager manager = RV.activity.getPackageManager();
			 versionName = "1.0";
			try {
				PackageInfo info = manager.getPackageInfo(RV.activity.getPackageName(), 0);
				versionName= info.versionName;
				varCode=info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			updateMessage="";
			updateDraw();
			
			zz = RF.makerMask(50);
			zz.visible = false;
			Bitmap bl1 = RF.loadBitmap("title/start_button_0.png");
			Bitmap bl2 = RF.loadBitmap("title/start_button_1.png");
			Login = new IButton(bl1, bl2, "", null, false);
			Login.setZ(20);
			Login.setX((IVal.GWidth - Login.width()) / 2);
			Login.setY(770);
			Bitmap bs1 = RF.loadBitmap("title/serverchoice_button_0.png");
			Bitmap bs2 = RF.loadBitmap("title/serverchoice_button_1.png");
			// Without a list the button shows the failure label; otherwise FindId picks the saved
			// or fallback server and the label reads "name  -status".
			String name="服务器列表加载失败";
			if(isWeb){
				name="";
				DServer s=FindId(RV.save.server_index);
				status=new String[]{"维护","火爆","新服",""};
				name+=s.name+"  -"+status[s.type];
			}
			servelist = new IButton(bs1, bs2, " ", null, false);
			servelist.drawTitle(name, new IColor(255, 210, 223), 25f);
			// Marks the button when there is no server list; clicks on it are also ignored in
			// update because isWeb is false.
			if(!isWeb)servelist.tag=false;
			servelist.setZ(21);
			servelist.setX((IVal.GWidth - servelist.width()) / 2);
			servelist.setY(700);
			// Moves the title up 5 pixels inside the button.
			servelist.getText().y-=5;
			isLogin = false;
			wait = -1;
			mSelectServer = new MSelectServer();
			particle = new IParticle(new Bitmap[] { RF.loadBitmap("bling.png") }, 3, 120, 0, null);
			particle.rect = new Rect(50, 450, 450, 500);
			particle.setZ(22);
			mNotice = new MNotice();
			if(isWeb){
			mNotice.init(RV.serverCof.notice);
			}
			Bitmap bmp1 = RF.loadBitmap("title/loading_bar_0.png");
			Bitmap bmp2 = RF.loadBitmap("title/loading_bar_1.png");
			updateBar = new IScrollbar(bmp1, bmp2, 50, 100);
			// Centres the bar in a 480-pixel-wide layout.
			updateBar.setX((480 - bmp1.getWidth()) / 2);
			updateBar.setY(700);
			updateBar.setZ(50);
			updateBar.SetVisible(false);
			messageBox=new MMessageBox();
		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the 100-pixel strip at y 850: version at bottom left, support number at x 390 only
	 * when servers exist, and updateMessage centred at the top. The text is measured at size 14 to
	 * match \s[14], so a width of 200 puts it at x 140.
	 */
	public void updateDraw(){
		draw.clearBitmap();
		draw.drawText("\\s[14]\\c[255,255,255]" + "当前版本"+versionName, 10, 83);
		if (servers.size()>0)draw.drawText("\\s[14]\\c[255,255,255]" + "客服QQ:"+RV.serverCof.qq, 390, 83);
		Paint paint = new Paint();
		paint.setTextSize(14);
		int w=IFont.GetWidth(updateMessage, paint);
		draw.drawText("\\s[14]"+updateMessage, (480-w)/2, 6, 2, IColor.Black());
		draw.updateBitmap();
	}
	
	/**
	 * Linear search by id that also sets select_server; an unknown id falls back to the last
	 * server, and Init calls it only when the list is non-empty.
	 */
	public DServer FindId(int id){
		for (DServer server : servers) {
			if(server.id==id){
				select_server=server;
				return server;
			}
		}
		select_server=servers.get(servers.size()-1);
		return select_server;
	}
	/**
	 * Also updates the button label, which relies on status having been filled by Init.
	 */
	public void updateB(DServer dServer){
		select_server=dServer;
		servelist.drawTitle(select_server.name+"  -"+status[select_server.type], new IColor(255, 210, 223), 25f);
	}
	@Override
	public void dispose() {
		back_login.dispose();
		Login.dispose();
		servelist.dispose();
		draw.dispose();
		particle.dispose();
		zz.disposeMin();
		if (updateBar != null)
			updateBar.dispose();
	}

	@Override
	public void update() {
		if (RF.updateTouch()) return;
		if(mNotice.update())return;
		if(messageBox.update())return;
		particle.update();
		updateBar.update();
		if (RV.NoThouch) //锁定触控
			return;
		if (mSelectServer.rund) {
			mSelectServer.update();
		} else {
			// While updating, wait counts 10 down to 0, so updateMessage is redrawn every 11
			// frames; otherwise wait just keeps decreasing.
			if (wait <= 0 && isupdate) {
				wait = 10;
				updateDraw();
			} else {
				wait--;
			}
			
			servelist.update();;
			if (servelist.isClick() && isWeb) {
				mSelectServer.Init(servers, this);
				zz.opacity = 0;
				zz.fadeTo(1f, 15);
			} else {
				// Status 1 is read as confirmation of the update prompt; it is reset first so the
				// download starts only once.
				if(messageBox.status==1){
					messageBox.status=0;
					startupdate(); //开始更新
				}else{
					Login.update();
					// Checks run in order: no list, no SD card, newer app version (opens the app
					// update), newer resource version (prompt), then server type of 0 or below
					// (maintenance, skipped in DEBUG). For example, ver_res 5 against a local var
					// of 4 shows the prompt.
					if (Login.isClick()) {
						if(!isWeb){
							MainActivity.ShowToast("服务器列表获取失败，请检测网络");
						}else
						if(!RV.IsSD){
							MainActivity.ShowToast("没有检测到可用的SD卡_(:з」∠");
						}else if( RV.serverCof.ver_code>RV.VersionCode){
							MainActivity.UpdateGame(RV.serverCof.game_url);
						}else if( RV.serverCof.ver_res>RV.fileList.var){
							messageBox.init("提示", "检测到资源需要自动更新，是否开始更\\n新？（建议在WIFI环境下更新游戏）", "确定","取消");
						}else if(select_server.type<=0&&!IVal.DEBUG){
							MainActivity.ShowToast("：<很抱歉服务器维护中");
						}else{
							//开启登录框
							try {
								// The receiver is registered on every click that reaches this
								// branch, before the SDK login window opens.
								UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
								UCGameSdk.defaultSdk().login( RV.activity,null);
							} catch (AliLackActivityException e) {
								e.printStackTrace();
							} catch (AliNotInitException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Hides the buttons and shows the bar; the daemon thread does not keep the process alive on
	 * exit.
	 */
	public void startupdate(){
		isupdate=true;
		Login.setVisible(false);
		servelist.setVisible(false);
		updateBar.SetVisible(true);
		updateMessage="开始读取配置文件";
		wait=60;
		Thread thread = new Thread(updateGame);
		thread.setDaemon(true);
		thread.start();
	}
	
	public void endUpdate(){
		// Runs on the download thread; it reloads RV.fileList from fmap.b so the new resource
		// version counts on the next login click. It then waits 2 seconds and restores the buttons
		// even if loading failed.
		File fmap=new File(RV.SDPath+ "fmap.b");
			updateMessage=" ";
			InputStream is;
			try {
				is = new FileInputStream(fmap);
				RV.fileList=new DFileList(new IRWFile(is));
				Thread.sleep(2000);
			} catch (Exception e) {
				
			} 
			updateBar.SetVisible(false);
			servelist.setVisible(true);
			Login.setVisible(true);
			isupdate=false;
	}
	/**
	 * Walks the map in insertion order, passing index and size for the "(n / total)" text; the
	 * first failed file ends the update, and the map file comes last.
	 */
	Runnable updateGame=new Runnable() {
		@Override
		public void run() {
			HashMap<String, String[]> urls=getUpdateCof();
			if(urls!=null){
				updateMessage="抓取资源文件成功，准备下载文件..";
				int index=0;
				for (Map.Entry<String, String[]> e : urls.entrySet()) {
					String key = e.getKey();
					String[] data=e.getValue();
					if(!downFile(index,urls.size(),key,data[0],data[1])){
						endUpdate();
						return;}
				index++;}
			}else{
				MainActivity.ShowToast("_(:з」∠网络异常，请稍候再试");	
			}
			endUpdate();}};
	 /**
	  * Reads the whole body into memory. Progress is pos*100/length, so 512 of 2048 bytes shows
	  * 25%; an unknown length (-1) shows 0%, and a zero length fails at once.
	  */
	 private boolean downFile(int indexof,int all,String key,String url,String md5) {
		 byte[] bytes = null;
		 updateMessage="正在下载文件  0%"+"   ("+(indexof+1)+" / "+all+")";
		 try {
			 URLConnection conn = new URL(url).openConnection();
			 conn.connect();
			 InputStream is = conn.getInputStream();
			 int length = conn.getContentLength();
			 ByteArrayOutputStream out = new ByteArrayOutputStream();
			  if (is != null && length != 0) {
			         byte[] buff = new byte[1024]; 
			         int pos = 0;
			         int len;
			         while ((len = is.read(buff)) != -1) { 
						out.write(buff, 0, len);
			            pos += len;
			            int bai=length>0?(pos*100/length):0;
					updateBar.setValue(bai, 100);
					updateMessage="正在下载文件  "+ bai+"%"+"   ("+(indexof+1)+" / "+all+")";
			         }	
					is.close();
					bytes = out.toByteArray();
			   }else{
			    	   MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
			    	   return false;
			   }
			 
		 } catch (Exception e) {
			 MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
			 return false;
		 }
		 try {
			  // Builds the lowercase hex MD5, two digits per byte with a leading zero: byte -1
			  // becomes 255 and then "ff", 10 becomes "0a". It must equal the server value
			  // exactly.
			  MessageDigest md5test = MessageDigest.getInstance("MD5");
			  md5test.update(bytes);
			  byte[] b = md5test.digest();
			  int i;
			  StringBuffer buf = new StringBuffer("");
			  for (int offset = 0; offset < b.length; offset++) {
			   i = b[offset];
			   if (i < 0)
			    i += 256;
			   if (i < 16)
			    buf.append("0");
			   buf.append(Integer.toHexString(i));
			  }
			  String md5File=buf.toString();
			  if(!md5File.equals(md5)){
				  MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
				  return false;
			  }
		} catch (Exception e2) {
			MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
			return false;
		}
		 // The "map" key is saved as fmap.b; every other key becomes update/update_<key>.r and is
		 // rejected if its path resolves outside the update folder.
		 String endName="";
		 if(key.equals("map")){
			 endName="fmap.b";
		 }else{
	    	 endName="update/update_"+key+".r";
	    	 if(!isInUpdateFolder(RV.SDPath+endName)){
	    		 MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
	    		 return false;
	    	 }
		 }
		 IRWFile.writeFile(RV.SDPath+endName, bytes);
		 
		 return true;
	}
	 
	 /**
	  * Canonical paths resolve ".." and links; the trailing separator keeps a sibling such as
	  * "update2" from matching the prefix.
	  */
	 private boolean isInUpdateFolder(String path) {
		 try {
			 String base = new File(RV.SDPath + "update").getCanonicalPath();
			 String target = new File(path).getCanonicalPath();
			 return target.startsWith(base + File.separator);
		 } catch (IOException e) {
			 return false;
		 }
	 }
	 
	 /**
	  * Returns null on no response, a status of 0 or below, or any missing field, including a data
	  * key with no md5 entry; the ver parameter sends the current resource version.
	  */
	 private HashMap<String, String[]> getUpdateCof(){
			// In order, so the map (put last) is written only after every pack.
			HashMap<String, String[]> downUrl=new LinkedHashMap<String, String[]>();
			String urlss="";
			if(IVal.DEBUG){
				urlss=RV.ConfigUrl+"cof/update_debug.php";
			}else{
				urlss=RV.ConfigUrl+"cof/update.php";
			}
			JSONObject js = IWeb.getJsonObj(urlss+"?ver="+RV.fileList.var);
			if (js == null)
				return null;
			else {
				try {
					int st = js.getInt("status");
					if(st<=0) return null;
					String mapUrl=js.getString("map");
					String mapMd5=js.getString("map_md5");
					JSONObject data=js.getJSONObject("data");
					JSONObject md5=js.getJSONObject("md5");
					// 遍历
					Iterator<?> keys =  data.keys(); 
					 while (keys.hasNext()) { 
					     String key = (String) keys.next(); 
					     String url = data.getString(key); 
					     String m5 = md5.getString(key); 
					     downUrl.put(key, new String[]{url,m5});
					}
					downUrl.put("map", new String[]{mapUrl,mapMd5});
					return downUrl;
				} catch (Exception e) {
					return null;}
			}
	 }
}
