package de.pelravan.starter.model;

public class Settings {

	private boolean useCaching = false;
	private boolean showNews = true;

	public Settings() {
		super();
	}

	public boolean isUseCaching() {
		return useCaching;
	}

	public void setUseCaching(boolean useCaching) {
		this.useCaching = useCaching;
	}

	public boolean isShowNews() {
		return showNews;
	}

	public void setShowNews(boolean showNews) {
		this.showNews = showNews;
	}
}
