/*
 * Carries school data with one of three view instructions: refresh the view, replace a fragment or
 * close everything.
 */
package com.campus.specialexamination.interceptor;

import com.campus.conmon.SchoolData;

public class ISelectSchoolEvent{
    public static enum SelectControl {
        updateView,
        replaceFragment,
        closeAll,
    }

    private SchoolData schoolData;
    private SelectControl control;

    /**
     * Both values are stored as given. Setters let a receiver or sender change them later on the
     * same event.
     */
    public ISelectSchoolEvent(SchoolData schoolData, SelectControl control) {
        this.schoolData = schoolData;
        this.control = control;
    }

    public SelectControl getControl() {
        return control;
    }

    public SchoolData getSchoolData() {
        return schoolData;
    }

    public void setControl(SelectControl control) {
        this.control = control;
    }

    public void setSchoolData(SchoolData schoolData) {
        this.schoolData = schoolData;
    }
}
