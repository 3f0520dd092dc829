/*
 * Offers a static conversion from a StudyMessage to a newly constructed EventsModel.
 */
package com.campus.clazzcircle;

import com.mx.garrano.model.StudyMessage;

public class StudyMessage2EventModul {
	
	public static EventsModel getEventModul(StudyMessage studyMessage){
		return new EventsModel();
	}

}
