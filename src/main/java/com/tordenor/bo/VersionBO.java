package com.tordenor.bo;

/**
 * 版本信息: the server's newest version name and the url of its package.
 */
public class VersionBO {
	private String version;
	private String url;

	public VersionBO(String version, String url) {
		this.version = version;
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
