package com.mx.garrano.books;

import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

/** The safety class (tile 安全课堂: the user's books of the first stage and a book's resources) and the culture class. */
public class BooksTest extends HomeTest {

	@Test
	public void safetyAndCultureClassesShowTheirResources() {
		login("teacher01", "Abc12345");
		openTile("安全课堂");
		open(Books.class);
		await("小学安全教育（一年级）");
		await("课间活动安全");
		host.back();
		openTile("校园文化");
		open(Cultures.class);
		await("校训");
		await("校训释义");
	}
}
