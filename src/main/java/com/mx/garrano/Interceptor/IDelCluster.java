/*
 * Wraps a cluster with an optional integer type that stays 0 when the one-argument constructor is
 * used. There are no setters, so both values are fixed after construction.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.StudyCluster;

public class IDelCluster {
    public IDelCluster(StudyCluster cluster) {
        this.cluster=cluster;
    }
    public IDelCluster(StudyCluster cluster, int type) {
        this.cluster=cluster;
        this.type=type;
    }

    public StudyCluster getCluster() {
        return cluster;
    }

    private StudyCluster cluster;

    public int getType() {
        return type;
    }

    private int type;
}
