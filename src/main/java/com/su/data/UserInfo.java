/*
 * Serializable record of a user name, a password and a savePassword flag, persisted by DataSource.
 * When the flag is false, saveAll nulls the password before writing, so only the name and the flag
 * survive a restart.
 */
package com.su.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 5L;

	private String userName, password;
	private boolean savePassword;

	public UserInfo(String userName, String password, boolean savePassword) {
		this.userName = userName;
		this.password = password;
		this.savePassword = savePassword;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
