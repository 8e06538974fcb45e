package com.calmelix.ost.nsp.entity;

/**
 * One song of the list. name is the audio source handed to MediaPlayer, background the image URL
 * of the player page.
 */
public class Song {

	private String title;
	private String author;
	private String description;
	private String background;
	private int type;
	private String lyric;
	private String name;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
