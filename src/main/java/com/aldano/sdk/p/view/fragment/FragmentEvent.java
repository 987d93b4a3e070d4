/*
 * Holds a job code and an optional argument bundle that ask for a page switch; the fragments pass
 * it to goToJobFragment. Both fields can be set later, and arguments stays null with the
 * one-argument constructor.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;

public class FragmentEvent {
    private int jobCode;
    private Bundle arguments;

    public FragmentEvent() {
    }

    public FragmentEvent(int jobCode) {
        this.jobCode = jobCode;
    }

    public FragmentEvent(int jobCode, Bundle arguments) {
        this.jobCode = jobCode;
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public int getJobCode() {
        return jobCode;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setJobCode(int jobCode) {
        this.jobCode = jobCode;
    }
}
