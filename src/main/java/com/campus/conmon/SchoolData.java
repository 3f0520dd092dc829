/*
 * Serializable node of an area/school/class hierarchy that adds an area name, a type code, a leaf
 * flag and a school id to the fields BaseData provides. All four are plain values with getters and
 * setters; leaf defaults to false.
 */
package com.campus.conmon;

import java.io.Serializable;

public class SchoolData  extends BaseData implements Serializable{
         private String  mAreaName;
         /**
          * Stored as a string, so the codes must be compared as text, for example
          * "2".equals(getmType()).
          */
         private String  mType; //1 区域 2 学校 3 班级
         private boolean leaf;
	
		public String getSchoolid() {
			return schoolId;
		}
	
		public void setSchoolid(String schoolId) {
			this.schoolId = schoolId;
		}
	
		/**
		 * Declared after its accessors; its getter and setter are spelled getSchoolid and
		 * setSchoolid, with a lowercase i.
		 */
		private String schoolId;

		public String getmAreaName() {
			return mAreaName;
		}
		public void setmAreaName(String mAreaName) {
			this.mAreaName = mAreaName;
		}
		public String getmType() {
			return mType;
		}
		public void setmType(String mType) {
			this.mType = mType;
		}
		public boolean isLeaf() {
			return leaf;
		}
		public void setLeaf(boolean leaf) {
			this.leaf = leaf;
		}

}
