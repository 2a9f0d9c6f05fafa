/*
 * Holds one ticket type of the guest filter and passes it between screens as a Parcelable. The
 * name is fixed at creation, while the guest count, the checked-in count and the selected flag can
 * be changed afterwards.
 */
package com.ixvano.splashon_site.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ticket type in the guest filter: its name, how many guests hold it, how many of them are
 * checked in, and whether the list shows it.
 */
public class TicketFilter implements Parcelable {

    private String name;
    private int count;
    private int countCheckin;
    private boolean selected;

    public TicketFilter(String name, int count, int countCheckin, boolean selected) {
        this.name = name;
        this.count = count;
        this.countCheckin = countCheckin;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCountCheckin() {
        return countCheckin;
    }

    public void setCountCheckin(int countCheckin) {
        this.countCheckin = countCheckin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in constructor order: name, count, checked-in count, selected.
        // createFromParcel reads them back in that same order, so reordering only one side would
        // swap the two counts or misread the flag.
        dest.writeString(getName());
        dest.writeInt(getCount());
        dest.writeInt(getCountCheckin());
        // The flag is written as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(isSelected() ? 1 : 0);
    }

    /**
     * Parcel finds this static CREATOR field by name when it rebuilds a TicketFilter.
     */
    public static final Creator<TicketFilter> CREATOR = new Creator<TicketFilter>() {

        @Override
        public TicketFilter createFromParcel(Parcel source) {
            return new TicketFilter(source.readString(), source.readInt(), source.readInt(), source.readInt() == 1);
        }

        @Override
        public TicketFilter[] newArray(int size) {
            return new TicketFilter[size];
        }
    };
}
