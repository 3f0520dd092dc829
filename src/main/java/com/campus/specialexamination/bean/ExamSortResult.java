/*
 * Serializable summary of a school's check results: counts of checked and total items, several
 * score totals, a description and a list of SortBean entries. No field has an initializer, so
 * strings and sortlist are null and numbers zero until the setters run.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;
import java.util.List;

public class ExamSortResult implements Serializable {
	private int remarknum;
	/**
	 * Both strings are null on a new instance, unlike the empty-string defaults of the other beans
	 * here.
	 */
	private String auditauthority, checkschoolid;
	private int totalcheckednum, totalitemnum, finish;
	/**
	 * All four totals are doubles and start at 0.0, while the counts above them are ints.
	 */
	private double totaloldscore, totalpassscore, totalgetscore, totalscore;
	private String scoredesc;
	/**
	 * Stored and returned as the same list object, with no copy; getSortlist returns null until
	 * setSortlist runs.
	 */
	private List<SortBean> sortlist;

	public String getAuditauthority() {
		return auditauthority;
	}

	public String getCheckschoolid() {
		return checkschoolid;
	}

	public int getFinish() {
		return finish;
	}

	public int getRemarknum() {
		return remarknum;
	}

	public String getScoredesc() {
		return scoredesc;
	}

	public List<SortBean> getSortlist() {
		return sortlist;
	}

	public int getTotalcheckednum() {
		return totalcheckednum;
	}

	public double getTotalgetscore() {
		return totalgetscore;
	}

	public int getTotalitemnum() {
		return totalitemnum;
	}

	public double getTotaloldscore() {
		return totaloldscore;
	}

	public double getTotalpassscore() {
		return totalpassscore;
	}

	public double getTotalscore() {
		return totalscore;
	}

	public void setAuditauthority(String auditauthority) {
		this.auditauthority = auditauthority;
	}

	public void setCheckschoolid(String checkschoolid) {
		this.checkschoolid = checkschoolid;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setRemarknum(int remarknum) {
		this.remarknum = remarknum;
	}

	public void setScoredesc(String scoredesc) {
		this.scoredesc = scoredesc;
	}

	public void setSortlist(List<SortBean> sortlist) {
		this.sortlist = sortlist;
	}

	public void setTotalcheckednum(int totalcheckednum) {
		this.totalcheckednum = totalcheckednum;
	}

	public void setTotalgetscore(double totalgetscore) {
		this.totalgetscore = totalgetscore;
	}

	public void setTotalitemnum(int totalitemnum) {
		this.totalitemnum = totalitemnum;
	}

	public void setTotaloldscore(double totaloldscore) {
		this.totaloldscore = totaloldscore;
	}

	public void setTotalpassscore(double totalpassscore) {
		this.totalpassscore = totalpassscore;
	}

	public void setTotalscore(double totalscore) {
		this.totalscore = totalscore;
	}

}
