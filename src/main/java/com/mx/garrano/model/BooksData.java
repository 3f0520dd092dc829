/*
 * Holds one book's listing data as plain mutable fields: ten strings and three int counters, each
 * read and written through a matching getter and setter with no checks or conversion. An instance
 * is either built empty and filled through setters, or built with the seven-argument constructor.
 * That constructor sets the id, display and link strings, and leaves chapter, author and
 * classification null and the counters at zero.
 */
package com.mx.garrano.model;

/*
 *	Filename:    BooksData.java
 */

public class BooksData {

	/**
	 * No initializer or no-argument constructor assigns these, so each getter returns null until
	 * its setter runs.
	 */
	private String		id,
						title,
						type,
						picturePath,
						form,
						description,
						bookUrl,
						chapter,
						author,
						classification;

	/**
	 * Counters start at 0 and accept any int, negatives included.
	 */
	private int			shareNum,
						likeNum,
						collectionNum;

	public String getAuthor() {
		return this.author;
	}

	public String getBookUrl() {
		return this.bookUrl;
	}

	public String getChapter() {
		return this.chapter;
	}

	public String getClassification() {
		return this.classification;
	}

	public int getCollectionNum() {
		return this.collectionNum;
	}

	public String getDescription() {
		return this.description;
	}

	public String getForm() {
		return this.form;
	}

	public String getId() {
		return this.id;
	}

	public int getLikeNum() {
		return this.likeNum;
	}

	public String getPicturePath() {
		return this.picturePath;
	}

	public int getShareNum() {
		return this.shareNum;
	}

	public String getTitle() {
		return this.title;
	}

	public String getType() {
		return this.type;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public void setCollectionNum(int collectionNum) {
		this.collectionNum = collectionNum;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BooksData() {

	}

	/**
	 * All seven arguments are Strings, so swapping two of them still compiles; keep the order id,
	 * title, type, picturePath, form, description, bookUrl.
	 */
	public BooksData(String id, String title, String type, String picturePath, String form, String description,
			String bookUrl) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.picturePath = picturePath;
		this.form = form;
		this.description = description;
		this.bookUrl = bookUrl;
	}

}
