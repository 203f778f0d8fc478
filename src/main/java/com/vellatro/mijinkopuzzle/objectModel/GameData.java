/*
 * Holds one player's progress counters with starting values of 5 hearts, level 1 and 100
 * experience needed, and is serialized whole when DataSerializable seals it. The setters store
 * values without checks.
 */
package com.vellatro.mijinkopuzzle.objectModel;

import com.google.analytics.tracking.android.Log;

import java.io.Serializable;

public class GameData implements Serializable{
	private static final long serialVersionUID = -7446137520348750963L;
	private  int heart = 5;
	private  int coin = 0;
	private  int exp = 0;
	private  int level = 1;
	private  int needExp = 100;	
	private int mijinnkoData = 0;
	
	public int getNeedExp() {
		return needExp;
	}

	public void setNeedExp(int needExp) {
		this.needExp = needExp;
	}

	
	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Only levels above 1 earn a bonus: multiples of 20 give 5, other multiples of 5 give 3,
	 * levels ending in 2, 4, 7 or 9 give 1, and the rest give 0. For example, level 40 gives 5,
	 * level 15 gives 3, level 9 gives 1 and level 1 gives 0.
	 */
	public int getBonusCoin(){
		int coin = 0;
		if(level > 1){
			switch (level%5) {
				case 0:
					//レベル20ごとに5コイン
					if(level%20==0) coin =5;
					else {
						coin =3;				
					}
					break;
				case 4:
					coin =1;				
					break;	
				case 2:
					coin =1;				
					break;	
				default:
					coin = 0;
			}
			Log.v("level " + level + " bonus coin = " + coin);
		}
		return coin;
	}

	public int getMijinnkoData() {
		return mijinnkoData;
	}

	public void setMijinnkoData(int mijinnkoData) {
		this.mijinnkoData = mijinnkoData;
	}
	
}
