package cn.uc.gamesdk.even;

/**
 * Stand-in for the UC game SDK: base of the objects that receive SDK events through their
 * {@link Subscribe} methods (private ones included).
 */
public abstract class SDKEventReceiver {
}
