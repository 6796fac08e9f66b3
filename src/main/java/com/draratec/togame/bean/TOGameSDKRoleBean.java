package com.draratec.togame.bean;

/**
 * 角色返回对象, handed to the game as it is.
 */
public class TOGameSDKRoleBean {
}
