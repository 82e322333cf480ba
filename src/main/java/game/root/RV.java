/*
 * Holds the game's shared state as public static fields, with no instances: session data such as
 * the token, server id and current user, config and shop tables, cached bitmaps and UI flags. Some
 * of these fields are written from background threads and read on the frame loop. RT's timer
 * advances time and the user's energy, its minute task reads save, and its runner path toggles
 * NoThouch. The victory panel reads User.level and clears isNotice.
 */
package game.root;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IParticle;

import game.data.DActivityCof;
import game.data.DActor;
import game.data.DBank;
import game.data.DBattle;
import game.data.DChoice;
import game.data.DDShop;
import game.data.DDayTask;
import game.data.DDressCof;
import game.data.DEquipCof;
import game.data.DFileList;
import game.data.DGShop;
import game.data.DGemCof;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DLb;
import game.data.DLetter;
import game.data.DMFrame;
import game.data.DMade;
import game.data.DNotice;
import game.data.DPK;
import game.data.DPShop;
import game.data.DPayGoods;
import game.data.DRank;
import game.data.DSMS;
import game.data.DSave;
import game.data.DScoreShop;
import game.data.DServer;
import game.data.DServerCof;
import game.data.DSgin;
import game.data.DStory;
import game.data.DSuit;
import game.data.DTitle;
import game.data.DVip;
import game.logic.LTeach;
import game.story.PCanvs;

import java.util.HashMap;
import java.util.List;

public class RV {
    /**
     * Seconds counter advanced once a second by RT's timer thread. RT compares it with
     * User.energyTime to refill energy and resets energyTime to it while energy is full.
     */
    public static long time = 0l;
    public static String token;
    public static MainActivity activity;
    public static Resources res;
    public static IParticle TouchParticle;
    public static LTeach teach;
    public static DStory Story;
    public static DChoice choice;
    public static int cenergy =1;
    public static int cmoney = 1;
    /**
     * RT's background tasks skip their energy and payment work while this is null.
     */
    public static DActor User;
    /**
     * True while RT's loading overlay is up: set by SetMainEvent and reset by ClearMEvent.
     */
    public static boolean NoThouch = false;
    public static boolean letterLock = false;
    /**
     * Its findPay flag asks RT's minute task to recheck a payment; the task clears the flag and
     * saves once the check succeeds.
     */
    public static DSave save;
    public static boolean IsSD = false;
    public static String SDPath="";
    public static Bitmap ItemBack[];
    public static boolean UseSDK = true;
    public static Bitmap Mask;
    public static Bitmap Point;
    public static List<DNotice> notices;
    public static List<DLetter> letters;
    public static DBattle Battle;
    public static List<DSuit> suits;
    public static List<DGShop> gShops;
    public static List<DGShop> vShops;
    public static List<DEquipCof> equipCofs;
    public static List<DRank> rankP;
    public static List<DRank> rankA;
    public static List<DRank> rankC;
    public static List<DPShop> pShops;
    public static List<DGemCof> gemCofs;
    public static List<DItemCof> itemCofs;
    public static DScoreShop towershop;
    public static DScoreShop pvpshop;
    public static DDShop dShops;
    public static List<DPK> pks;
    public static boolean isShow = false;
    /**
     * Indexed directly by User.vipLevel; each entry's tl is the number of minutes needed per
     * energy point.
     */
    public static List<DVip> vips;
    public static boolean isFMission =false;
    public static DFileList fileList;
    public static List<String> tvs;
    public static List<DGet> seven;
    public static DMFrame Frame;
    public static String SID;
    public static List<DDayTask> dayTasks;
    public static List<DSgin> sgin;
    public static DStory date;
    public static DActivityCof activityCof;
    public static int[] noticeB;
    public static List<int[]> dateB;
    public static List<int[]> missionB;
    public static List<DMade> made;
    public static List<DDressCof> dressCof;
    public static boolean canNotDate = false;
    public static boolean updateDress = false;

    public static boolean isDate=false;
    public static PCanvs StoryCanvas;
    public static DMFrame dateFrame;

    public static DServer selectServer;
    /**
     * Cleared when the victory panel's OK button is clicked, just before the scene switches.
     */
    public static boolean isNotice = false;
    public static DSMS SMS;

    public static DServerCof serverCof;
    /**
     * Typed as RT, the owner of the loading overlay and of the timer and minute threads.
     */
    public static RT rTask;

    public static HashMap<String,Bitmap> cacheBitmap;
    public static DTitle title;
    public static List<DLb> lbs;
    public static boolean isFaceChange = false;
    public static String eNumber = "";

    public static String baseUrl = "";
    public static boolean isRank = false;
    public static boolean isHi = false;
    public static DSMS hi;
    public static int HiChoice = 0;
    public static boolean isRember = false;
    public static DMFrame HiFs[] ;

    public static int VersionCode = 14;
    public static boolean isLevelUp = false;

    public static int creatDate = 0;
    public static boolean isEXIT = false;
    public static List<DPayGoods> payGoods;
    public static boolean isPay = false;
    public static boolean isPayOver = false;
    public static boolean isShowPay = false;

    public static DBank bank;
    public static int goChapIndex = 0;
    public static HashMap<String, String> face ;
    public static HashMap<Integer, String> playerName;
    public static HashMap<String ,String> faceName;
    public static String facePath;

    public static String ConfigUrl = "http://203.0.113.1/";
}
