/*
 * Id and name strings with a selection flag that starts true, so new entries begin selected.
 */
package com.mx.garrano.model;

public class ClazzModel {
    public String clazzId = "";
    public String clazzName = "";
    public boolean isSelected = true;

}
