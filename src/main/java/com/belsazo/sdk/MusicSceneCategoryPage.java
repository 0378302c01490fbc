/*
 * Sets the scene page's name, and its iPage is 1, matching its index in MusicMixActivity's pager.
 */
package com.belsazo.sdk;

public class MusicSceneCategoryPage extends MusicCategoryPage {

	public MusicSceneCategoryPage() {
		setPageName("MusicSceneCategoryPage");
		iPage = 1;
	}
}
