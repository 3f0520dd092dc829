/*
 * Decides which chat messages show a timestamp. A message shows one if it is the first one the
 * pass visits, or if it differs from the last message that kept its timestamp by calendar day or
 * by at least two whole minutes. The bulk passes walk the list forward or backward from one end.
 * The single-message dealMessage compares one message with the nearest earlier entry whose flag is
 * already set.
 */
package com.mx.garrano.msgandcontact;

import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息时间戳设置
 */
public class MessageUtil{

	/**
	 * Each instance has its own yyyy-MM-dd formatter, used only to compare calendar days.
	 */
	private SimpleDateFormat sdf;
	
	public MessageUtil(){
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Matches by getId and returns the first match, or -1 when the list is empty, the message is
	 * null or it is absent.
	 */
	private  int indexOfMessage(List<StudyMessage> messages , StudyMessage message){
		if(ListUtils.isEmpty(messages) || message == null){
			return -1;
		}
		for(int i = 0 ; i < messages.size() ; i++){
			if(messages.get(i).getId().equals(message.getId())){
				return i;
			}
		}
		return -1;
	}

	
	private StudyMessage findPreviousTimeMessage(List<StudyMessage> messages , int messageIndex){
		// Searches backward from the entry just before messageIndex and returns null if none has
		// its flag set.
		if(!ListUtils.isEmpty(messages) && messageIndex >= 1 && messageIndex <= messages.size()){
			for(int i = messageIndex - 1 ; i > -1 ; i--){
				StudyMessage temp = messages.get(i);
				 if(temp.isShowTime()){
					 return temp;
				 }
			}
		}
		return null;
	}
	
	
	/**
	 * Same rule as markTimes, but it starts from the last element and moves toward index 0.
	 */
	private void markTimesReversed(List<StudyMessage> messages){
		try{
			StudyMessage temp1;
			StudyMessage temp2 = null;
			Date date1;
			Date date2;
			int i = messages.size();
			while(i > 0){
				temp1 = messages.get(i - 1);
				if(i == messages.size()){
					temp1.setShowTime(true);
				}else{
					date1 = new Date(temp1.getDate());
					date2 = new Date(temp2.getDate());
					String s1 = sdf.format(date1);
					String s2 = sdf.format(date2);
					if(!s1.equals(s2)){
						temp1.setShowTime(true);
					}else{
						// Minutes are truncated. For example, 119 seconds apart gives 1, so the
						// time is hidden, while 120 seconds gives 2, so it is shown.
						long l1 = Math.abs(temp2.getDate() - temp1.getDate())/1000/60;
						if(l1 < 2){
							temp1.setShowTime(false);
							// When a time is hidden, the anchor stays the last shown message. So
							// messages at 10:00, 10:01 and 10:03 give shown, hidden, then shown,
							// because 10:03 is compared with 10:00.
							temp1 = temp2;
						}else{
							temp1.setShowTime(true);
						}
					}
				}
				temp2 = temp1;
				i--;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void markTimes(List<StudyMessage> messages){
		try{
			StudyMessage temp1;
			StudyMessage temp2 = null;
			Date date1;
			Date date2;
			for(int i = 0 ; i < messages.size() ; i++){
				temp1 = messages.get(i);
				if(i == 0){
					temp1.setShowTime(true);
				}else{
					date1 = new Date(temp1.getDate());
					date2 = new Date(temp2.getDate());
					String s1 = sdf.format(date1);
					String s2 = sdf.format(date2);
					if(!s1.equals(s2)){
						temp1.setShowTime(true);
					}else{
						long l1 = Math.abs(temp2.getDate() - temp1.getDate())/1000/60;
						if(l1 < 2){
							temp1.setShowTime(false);
							// Keeps the previous shown message as the anchor for the next
							// comparison.
							temp1 = temp2;
						}else{
							temp1.setShowTime(true);
						}
					}
				}
				temp2 = temp1;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void dealMessage(List<StudyMessage> messages ,StudyMessage messageToCheck){
		if(!ListUtils.isEmpty(messages) && messageToCheck != null){
			int position = indexOfMessage(messages, messageToCheck); 
			if(position >= 0){
				if(position == 0){
					// The first message in the list always shows its time.
					messageToCheck.setShowTime(true);
				}else{
					StudyMessage previousMessage = findPreviousTimeMessage(messages, position);
					if(previousMessage == null){
						messageToCheck.setShowTime(true);
					}else{											
						// The day must match before the minute gap is checked; crossing midnight
						// always shows the time.
						if(sdf.format(new Date(previousMessage.getDate())).equals(sdf.format(new Date(messageToCheck.getDate())))){
							long minuteInterval = Math.abs((messageToCheck.getDate() - previousMessage.getDate())) / 1000 / 60;
							if(minuteInterval < 2){
								messageToCheck.setShowTime(false);
							}else{
								messageToCheck.setShowTime(true);
							}
						}else{
							messageToCheck.setShowTime(true);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * isReverse picks the walk direction, and so which end is always stamped.
	 */
	public void dealMessage(List<StudyMessage> messages , boolean isReverse){
		if(!ListUtils.isEmpty(messages)){
			if(isReverse){
				markTimesReversed(messages);
			}else{
				markTimes(messages);
			}
		}
	}
}
