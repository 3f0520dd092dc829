/*
 * Carries an ExamContentBean together with a state that tells the receiver which of three actions
 * (score selection, recording or update) the event is about.
 */
package com.campus.specialexamination.interceptor;

import com.campus.specialexamination.bean.ExamContentBean;

public class IExamContentEvent {
    /**
     * Both fields stay mutable, so a receiver can change the state or bean on the same event
     * object.
     */
    public enum IState {
        scoreSelect,
        record,
        update
    }

    private IState state;
    private ExamContentBean bean;

    public IExamContentEvent(ExamContentBean bean, IState state) {
        this.bean = bean;
        this.state = state;
    }

    public ExamContentBean getBean() {
        return bean;
    }

    public IState getState() {
        return state;
    }

    public void setBean(ExamContentBean bean) {
        this.bean = bean;
    }

    public void setState(IState state) {
        this.state = state;
    }
}
