/*
 * Mutable holder for the stored city choice; toString prints cityID and name but leaves out the
 * row key id.
 */
package com.ixnonia.xinlife.bean;

/** The chosen city; a FinalDb row, id its key. cityID -1 = none chosen. */
public class SaveCity {

	private int id;
	private int cityID;
	private String name;

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "SaveCity [cityID=" + cityID + ", name=" + name + "]";
	}
}
