package com.draratec.togame.bean;

/**
 * 客服反馈返回对象, handed to the game as it is.
 */
public class TOGameSDKBigAmountBean {
}
