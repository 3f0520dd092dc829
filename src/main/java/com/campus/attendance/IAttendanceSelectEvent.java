/*
 * Event carrying a selection kind and the selected id; the only kind is picking a class. The
 * fields can be replaced through setters after construction.
 */
package com.campus.attendance;

public class IAttendanceSelectEvent {
    private eSelectType type;
    private String selectedId = "";

    public IAttendanceSelectEvent(eSelectType type, String id) {
        this.type = type;
        // The constructor argument replaces the empty default, even when it is null.
        this.selectedId = id;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public eSelectType getType() {
        return type;
    }

    public void setType(eSelectType type) {
        this.type = type;
    }

    public static enum eSelectType {
        select_class
    }
}
