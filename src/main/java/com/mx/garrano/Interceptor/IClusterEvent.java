/*
 * Pairs a cluster operation kind from the nested enum with at most one of a cluster list or a
 * boolean result, chosen by constructor. A single cluster can be attached afterwards through
 * setCluster.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.StudyCluster;

import java.util.List;

public class IClusterEvent {
    public enum eClusterStatus {
        update, add, create, del, login_out, dismiss, modify
    }

    private eClusterStatus type;
    private List<StudyCluster> list;
    /**
     * Defaults to false unless the boolean constructor is used, so false on its own does not show
     * that the operation failed.
     */
    private boolean result;
    private StudyCluster cluster;

    public IClusterEvent(eClusterStatus type) {
        this.type = type;
    }

    public IClusterEvent(eClusterStatus type, List<StudyCluster> list) {
        this.type = type;
        this.list = list;
    }

    public IClusterEvent(eClusterStatus type, boolean result) {
        this.type = type;
        this.result = result;
    }

    public StudyCluster getCluster() {
        return cluster;
    }

    public List<StudyCluster> getList() {
        return list;
    }

    public boolean getResult() {
        return result;
    }

    public eClusterStatus getType() {
        return type;
    }

    public void setCluster(StudyCluster cluster) {
        this.cluster = cluster;
    }
}
