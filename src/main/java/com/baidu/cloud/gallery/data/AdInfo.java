/*
 * Serializable value holder for three integer type codes, a small and a big URI string, a long end
 * time and a button-text string. Each field has a plain getter and setter with no checks, so any
 * value, null strings included, is stored as given.
 */
package com.baidu.cloud.gallery.data;

import java.io.Serializable;

public class AdInfo implements Serializable{
	
	/**
	 * A fixed id lets instances serialized earlier still deserialize after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = -6984687580300458412L;

	private int appType;
	
	private int language;
	
	private int sysType;
	
	private String smallUri;
	
	private String bigUri;
	
	private long endTime;
	
	private String btnWord;


	public String getSmallUri() {
		return smallUri;
	}


	public void setSmallUri(String smallUri) {
		this.smallUri = smallUri;
	}


	public long getEndTime() {
		return endTime;
	}


	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public String getBigUri() {
		return bigUri;
	}


	public void setBigUri(String bigUri) {
		this.bigUri = bigUri;
	}


	public int getSysType() {
		return sysType;
	}


	public void setSysType(int sysType) {
		this.sysType = sysType;
	}


	/**
	 * Static accessor for the serialization id constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	public int getAppType() {
		return appType;
	}


	public void setAppType(int appType) {
		this.appType = appType;
	}


	public int getLanguage() {
		return language;
	}


	public void setLanguage(int language) {
		this.language = language;
	}


	public String getBtnWord() {
		return btnWord;
	}


	public void setBtnWord(String btnWord) {
		this.btnWord = btnWord;
	}

	
}
