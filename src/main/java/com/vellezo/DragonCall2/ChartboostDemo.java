package com.vellezo.DragonCall2;

/** Keeps the game server's reply to the player's Facebook login. */
public class ChartboostDemo {

	String payUser;

	public void setPayUser(String payUser) {
		this.payUser = payUser;
	}
}
