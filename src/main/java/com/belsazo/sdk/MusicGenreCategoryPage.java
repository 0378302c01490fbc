/*
 * Category page fixed to genre data, with iPage set to 0.
 */
package com.belsazo.sdk;

public class MusicGenreCategoryPage extends MusicCategoryPage {
	public MusicGenreCategoryPage() {
		super();
		setPageName("MusicGenreCategoryPage");
		iPage = 0;
	}
}
