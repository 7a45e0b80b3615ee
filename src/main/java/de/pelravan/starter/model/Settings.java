/*
 * Plain bean of user settings that StarterPreferences stores as JSON under "settings"; each field
 * starts at its default until a stored value overrides it.
 */
package de.pelravan.starter.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Settings {

	private boolean useCaching = false;
	private boolean showNews = true;
	private int localeOrdinal = 0;
	/**
	 * The annotation makes Jackson write this field, since its getter useWinCustomMemoryAlloc()
	 * lacks the get or is prefix Jackson looks for.
	 */
	@JsonProperty("useWinCustomMemoryAlloc")
	private boolean useWinCustomMemoryAlloc = false;
	private SupportedProtocolScheme protocolToUse = SupportedProtocolScheme.getDefault();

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

	public int getLocaleOrdinal() {
		return localeOrdinal;
	}

	public void setLocaleOrdinal(int localeOrdinal) {
		this.localeOrdinal = localeOrdinal;
	}

	public boolean useWinCustomMemoryAlloc() {
		return useWinCustomMemoryAlloc;
	}

	public void setUseWinCustomMemoryAlloc(boolean useWinCustomMemoryAlloc) {
		this.useWinCustomMemoryAlloc = useWinCustomMemoryAlloc;
	}

	public SupportedProtocolScheme getProtocolToUse() {
		return protocolToUse;
	}

	public void setProtocolToUse(SupportedProtocolScheme protocolToUse) {
		this.protocolToUse = protocolToUse;
	}
}
