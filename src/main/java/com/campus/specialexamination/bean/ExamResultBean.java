/*
 * Plain holder for one exam category's result: id and type name, whole-number score, full marks
 * and pass score, and the ExamContentBean items scored under it. Unlike the other beans here it
 * does not implement Serializable.
 */
package com.campus.specialexamination.bean;

import java.util.ArrayList;

public class ExamResultBean {

	private String id = "", typeName = "";
	private int score = 0, fullMarks = 0, passScore = 0;
	/**
	 * Starts empty rather than null; setList replaces it with the caller's list.
	 */
	private ArrayList<ExamContentBean> list = new ArrayList<ExamContentBean>();

	public int getFullMarks() {
		return fullMarks;
	}

	public String getId() {
		return id;
	}

	public ArrayList<ExamContentBean> getList() {
		return list;
	}

	public int getPassScore() {
		return passScore;
	}

	public int getScore() {
		return score;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setFullMarks(int fullMarks) {
		this.fullMarks = fullMarks;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setList(ArrayList<ExamContentBean> list) {
		this.list = list;
	}

	public void setPassScore(int passScore) {
		this.passScore = passScore;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
