/*
 * Empty marker interface that gives the map marker models one shared Serializable supertype, so
 * they can be stored and passed around together.
 */
package com.campus.safetrain.model;

import java.io.Serializable;

public interface MapMarkBaseModel extends Serializable {
}
