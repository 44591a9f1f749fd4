/*
 * Keeps the logged-in user's name, password and profile in one process-wide instance, created on
 * the first getInstance call.
 */
package com.evnera.hospital.entity;

/**
 * 当前登录用户
 */
public class UserEntity {
	private static UserEntity instance;

	private String username;
	/** MD5 后的密码 */
	private String password;
	/**
	 * Stays null until setInfo is called.
	 */
	private UserInfoEntity info;

	public static synchronized UserEntity getInstance() {
		// Because the getter is synchronized, concurrent first calls share one instance. The
		// setters themselves are not synchronized.
		if (instance == null) {
			instance = new UserEntity();
		}
		return instance;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public UserInfoEntity getInfo() {
		return info;
	}

	public void setInfo(UserInfoEntity info) {
		this.info = info;
	}
}
