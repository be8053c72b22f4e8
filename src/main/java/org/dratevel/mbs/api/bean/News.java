package org.dratevel.mbs.api.bean;

/**
 * A news item and the page it links to.
 */
public class News {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
