/*
 * Turns a roster list, or the rosters of selected groups, into one comma-separated string of
 * member jids with duplicates removed. getSelectMemberCode first picks the source list in
 * collectRousters, then joins it in joinJids; both compare members by exact jid through
 * containsRouster.
 */
package com.campus.specialexamination;

import android.content.Context;

import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberHelp {

	private Context context;



	/**
	 * 拼接总人员数 (或选定的检查人员)
	 * @param rousters
	 * @return
	 */
	private String joinJids(List<StudyRouster> rousters){
		String jids ;
		// A null or empty list gives "".
		if(rousters == null || rousters.size() <=0)
			return "";
		
		StringBuilder jidBuilder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();

		// Each later rouster is checked only against the earlier entries, so the first occurrence
		// wins: jids a, b, a give "a,b".
		for(int x = 0 ;x<rousters.size();x++){//遍历所有人员
			if(x == 0){
				jidBuilder.append(rousters.get(0).getJid());//第一个人不需要分割
				nameBuilder.append(rousters.get(0).getNickName());
			}else{
				String des = "";
				if(isExaminer(rousters.get(x)))
					des = context.getString(R.string.main_examer);
				// Duplicates are found by exact jid match against the earlier entries.
				if(!containsRouster(rousters.subList(0, x), rousters.get(x))){//过滤重复人员
					jidBuilder.append(",");
					jidBuilder.append(rousters.get(x).getJid());
					nameBuilder.append(",");
					nameBuilder.append(rousters.get(x).getNickName()).append(des);
				}
			}
		}
		jids = jidBuilder.toString();
		
		return jids;
	}
	
	/**
	 *  选定的检查人员
	 * @param rousters
	 * @param filters
	 */
	private List<StudyRouster> collectRousters(List<StudyRouster> rousters,List<StudyGroup> filters){
		// With no filters the given list is returned as is; with filters the given list is ignored
		// and a new list is built from the groups' rosters.
		List<StudyRouster> main_checkers = rousters;
		if (filters != null && filters.size()>0) {
			main_checkers = new ArrayList<StudyRouster>();
			for(int x = 0 ;x < filters.size();x++){//遍历所有选中的项
				
				List<StudyRouster> rousterList = filters.get(x).getRousterList();
				for(int y = 0;y<rousterList.size();y++){
					StudyRouster studyRouster = rousterList.get(y);
					// A member appearing in several selected groups is added once, at its first
					// position.
					if(!containsRouster(main_checkers, studyRouster))
						main_checkers.add(studyRouster);//过滤重复人员
				}
			}
		}
		
		return main_checkers;
	}

	/**
	 *  任务是否包含这个人员
	 * @param rousters
	 * @param studyRouter
	 * @return
	 */
	private boolean containsRouster(List<StudyRouster> rousters,StudyRouster studyRouter){
		// A null or empty list contains nobody; matching uses the jid string's equals.
		if(rousters == null || rousters.size() == 0)
			return false;
		
		for(int i = 0 ;i<rousters.size();i++){
			if(rousters.get(i).getJid().equals(studyRouter.getJid()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * 是否是配置人员
	 * @param rouster
	 * @return
	 */
	private boolean isExaminer(StudyRouster rouster){
		return false;
	}
	
	/**
	 * 获取选定的检查人员
	 * @param rousters
	 * @param groups
	 * @return
	 */
	public String getSelectMemberCode(List<StudyRouster> rousters,List<StudyGroup> groups){
		List<StudyRouster> selectRousters = collectRousters(rousters,groups);
		return joinJids(selectRousters);
	}
}
