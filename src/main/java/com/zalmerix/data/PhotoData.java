package com.zalmerix.data;

/**
 * One photo of the photo viewer: its file (URL or path), the site title and the owner's nickname.
 */
public class PhotoData {

	private String file;
	private String nickname;
	private String title;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
