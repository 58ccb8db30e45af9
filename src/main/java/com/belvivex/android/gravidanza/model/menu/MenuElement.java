/*
 * A drawer menu entry that carries either a pregnancy, which the adapter draws as a pregnancy row,
 * or a label and icon with a target that is a Fragment or an Activity class. The constructors that
 * take a Fragment or a Class all delegate to the (label, news, icon_id) constructor, which sets
 * active to true, so those entries start active unless the overloads with a boolean pass a
 * different value.
 */
package com.belvivex.android.gravidanza.model.menu;

import android.support.v4.app.Fragment;

import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;

public class MenuElement {

	String label;
	/**
	 * Unread counter. The three-argument Fragment and Class constructors pass 0 here explicitly.
	 */
	int news = 0;
	int icon_id;
	Fragment fragment;
	Class activity;
	boolean active;
	/**
	 * When this is non-null, MenuElementAdapter ignores the label and fills the row from this
	 * pregnancy.
	 */
	Pregnancy pregnancy = null;

	boolean replaceMainActivity = false;
	
	/**
	 * Constructor for the pregnancy row. It sets no target, so active stays false and news stays
	 * 0.
	 */
	public MenuElement(int icon_id, Pregnancy pregnancy) {
		label = "";
		this.icon_id = icon_id;
		this.pregnancy = pregnancy;
	}
		
	public MenuElement(String label, int icon_id) {
		this.label = label;
		this.icon_id = icon_id;
		this.active = false;
	}

	/**
	 * Every Fragment or Class constructor runs through this one, so it decides their initial
	 * active value of true.
	 */
	public MenuElement(String label, int news, int icon_id) {
		this.label = label;
		this.news = news;
		this.icon_id = icon_id;
		this.active = true;
	}

	public MenuElement(boolean active) {
		this.active = active;
	}
	
	public MenuElement() {

	}

	public Pregnancy getPregnancy() {
		return pregnancy;
	}

	public void setPregnancy(Pregnancy pregnancy) {
		this.pregnancy = pregnancy;
	}

	public boolean isReplaceMainActivity() {
		return replaceMainActivity;
	}

	public void setReplaceMainActivity(boolean replaceMainActivity) {
		this.replaceMainActivity = replaceMainActivity;
	}

	public MenuElement(String label, int news, int icon_id, Class activity) {
		this(label, news, icon_id);
		this.activity = activity;
	}

	public MenuElement(String label, int icon_id, Class activity) {
		this(label, 0, icon_id, activity);
	}

	public MenuElement(String label, int news, int icon_id, Fragment fragment) {
		this(label, news, icon_id);
		this.fragment = fragment;
	}

	public MenuElement(String label, int icon_id, Fragment fragment) {
		this(label, 0, icon_id, fragment);
	}
	
	/**
	 * Runs after the delegated constructor has set active to true, so the value given here
	 * replaces it.
	 */
	public MenuElement(String label, int icon_id, Class activity, boolean active) {
		this(label, 0, icon_id, activity);
		this.active = active;
	}

	public MenuElement(String label, int icon_id, Fragment fragment, boolean active) {
		this(label, 0, icon_id, fragment);
		this.active = active;
	}


	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getNews() {
		return news;
	}

	public void setNews(int news) {
		this.news = news;
	}


	public int getIcon_id() {
		return icon_id;
	}


	public void setIcon_id(int icon_id) {
		this.icon_id = icon_id;
	}


	public Fragment getFragment() {
		return fragment;
	}


	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}


	public Class getActivity() {
		return activity;
	}


	public void setActivity(Class activity) {
		this.activity = activity;
	}


	public boolean isActive() {
		return active;
	}


	public void setActive(boolean active) {
		this.active = active;
	}

}
