package cn.uc.gamesdk.param;

import java.util.HashMap;

/**
 * Stand-in for the UC game SDK: the key/value parameters of an SDK call.
 */
public class SDKParams extends HashMap<String, Object> {
}
