/*
 * Plain getter-and-setter holder for a city row; any field a caller never sets stays 0 or null.
 */
package com.example.sortlistview;

/**
 * A city. In the A-Z list: name, id and its first pinyin letter sortLetters ("#" if none);
 * as an open city (get_url_active.php, FinalDb): cityID and cityname.
 */
public class SortModel {

	private int id;
	private String name;
	/**
	 * Must be non-empty: SortAdapter reads its first char for grouping, and PinyinComparator
	 * compares it.
	 */
	private String sortLetters;
	private int cityID;
	private String cityname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getCityname() {
		return cityname;
	}
}
