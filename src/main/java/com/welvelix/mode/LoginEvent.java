/*
 * Describes a login or connection state change as an eConnect status, optionally with an integer
 * type or with an account and password. Each constructor fills only its own fields, so the others
 * stay null, or zero for type.
 */
package com.welvelix.mode;

public class LoginEvent {

	public enum eConnect {
		start_login, restart_login, not_availability_net, // 网络不可连接,不能正常登录
		reconnectionSuccessful, reconnectionFailed,
		reconnectingIn, // 正在重连中
		connectionClosedOnError, // 当链接错误时关闭
		connectionClosed, // 链接断开
		connected, // 连接成功
		loginSuccessful, // 登陆成功
		xmppSuccessful,// xmpp登录成功
		smsVerified, // 短信验证成功
		phoneAdded,
		loginFail, // 登陆失败
		on_login_out, // 注销账号
		resetmananger, // 需要重置
		login_out_success,
		change_account_sucess,
		conflict
	}

	private eConnect mStatus;
	/**
	 * Stays zero unless the two-argument constructor or setType sets it.
	 */
	private int type = 0;

	public LoginEvent(eConnect status) {
		mStatus = status;
	}

	public LoginEvent(eConnect status, int type) {
		mStatus = status;
		this.type = type;
	}

	public LoginEvent(eConnect status, String account, String password) {
		mStatus = status;
		this.account = account;
		this.password = password;
	}

	/**
	 * 获取登录状态
	 * 
	 * @return
	 */
	public eConnect getStatus() {
		return mStatus;
	}

	/**
	 * Account and password are null unless the three-argument constructor is used.
	 */
	private String account;
	private String password;

	public String getAccout() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
