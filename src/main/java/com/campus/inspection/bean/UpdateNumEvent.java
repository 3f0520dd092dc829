/*
 * Event object carrying an integer type and a list of counts. OrgPlaceFragment acts on it only
 * when the type equals its own placeType, then applies the counts to its tabs by index.
 */
package com.campus.inspection.bean;

import java.util.ArrayList;
import java.util.List;

public class UpdateNumEvent {

    private int type = 0;
    /**
     * Starts empty. setNums replaces the reference without copying, and passing null leaves
     * getNums returning null.
     */
    private List<Integer> nums = new ArrayList<>();

    public UpdateNumEvent() {

    }


    public UpdateNumEvent(int type) {
        this.type = type;
    }

    public List<Integer> getNums() {
        return nums;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this for chaining, while setType returns void.
     */
    public UpdateNumEvent setNums(List<Integer> nums) {
        this.nums = nums;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }
}
