package com.belvivex.android.gravidanza.model.db.vo;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.orm.dsl.Ignore;

/**
 * A hint of the home information bar: a message (a string resource id) shown while the elapsed
 * pregnancy time, in seconds, lies between start and end, and the screen it leads to, either an
 * activity or a fragment.
 */
public class InformationBarElement extends DBElement<InformationBarElement> {

    int message;
    Long start;
    Long end;

    /**
     * Not persisted, so records read from the database have a null activity and fragment until
     * they are set.
     */
    @Ignore
    Class<?> activity;
    @Ignore
    Fragment fragment;

    /**
     * Sugar builds its records through the no-argument constructor.
     */
    public InformationBarElement() {
    }

    public InformationBarElement(int message, Long start, Long end) {
        this.message = message;
        this.start = start;
        this.end = end;
    }

    public String getMessage(Context context) {
        // getString throws Resources.NotFoundException when message is not a string id, e.g. the 0
        // left by the no-argument constructor.
        return context.getResources().getString(message);
    }

    public Class<?> getActivity() {
        return activity;
    }

    public void setActivity(Class<?> activity) {
        this.activity = activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
