/*
 * Serializable record of a login reply. It holds the Result and Message strings plus the user's
 * id, nickname, account, creation time, type, SID, portrait URL, invitation count and code, and
 * points. Field names start with capitals, so the setters assign them without this, because the
 * lowercase parameters do not shadow them.
 */
package com.hx.fastorder.entity;

import java.io.Serializable;

public class UserLoginEntity implements Serializable {

	/**
	 * 用户登录
	 */
	private static final long serialVersionUID = 1L;
	private String Result;
	private String Message;
	/**
	 * 用户id
	 */
	private int UID;
	/**
	 * 用户昵称
	 */
	private String UName;
	/**
	 * 用户账号
	 */
	private String UAccount;
	/**
	 * 注册时间
	 */
	private String CreateTime;
	/**
	 * 用户类型
	 */
	private Integer UType;
	private String SID;
	private String PortraitUrl;
	private int InvitationCount;//我邀请的用户个数
	private String InvitationCode;//我的邀请码
	/**
	 * Points are held as text, not as a number.
	 */
	private String Point;//我的积分数量
	
	public String getInvitationCode() {
		return InvitationCode;
	}
	public void setInvitationCode(String invitationCode) {
		InvitationCode = invitationCode;
	}
	public int getInvitationCount() {
		return InvitationCount;
	}
	public void setInvitationCount(int invitationCount) {
		InvitationCount = invitationCount;
	}
	public String getPoint() {
		return Point;
	}
	public void setPoint(String point) {
		Point = point;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public int getUID() {
		return UID;
	}
	public void setUID(int uID) {
		UID = uID;
	}
	public String getUName() {
		return UName;
	}
	public void setUName(String uName) {
		UName = uName;
	}
	public String getUAccount() {
		return UAccount;
	}
	public void setUAccount(String uAccount) {
		UAccount = uAccount;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	/**
	 * UType is an Integer, so this can return null, while getUID returns 0 when unset because UID
	 * is an int.
	 */
	public Integer getUType() {
		return UType;
	}
	public void setUType(Integer uType) {
		UType = uType;
	}
	public String getPortraitUrl() {
		return PortraitUrl;
	}
	public void setPortraitUrl(String portraitUrl) {
		PortraitUrl = portraitUrl;
	}
	public UserLoginEntity(){}
	
	
	/**
	 * Leaves PortraitUrl, InvitationCode and Point null and InvitationCount at 0. sID comes before
	 * uID in the parameter order.
	 */
	public UserLoginEntity(String result, String message, String sID, int uID,
			String uName, String uAccount, String createTime, Integer uType) {
		Result = result;
		Message = message;
		SID = sID;
		UID = uID;
		UName = uName;
		UAccount = uAccount;
		CreateTime = createTime;
		UType = uType;
	}
	
	
}
