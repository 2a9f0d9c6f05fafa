/*
 * Carries the guest-list filter settings: search text, sort order, vip and waitlist flags, and a
 * list of ticket filters. It can travel between Android components as a Parcelable. writeToParcel
 * and CREATOR must write and read the fields in the same order. GuestComparator orders guests by
 * the first or last word of their name, case-insensitively.
 */
package com.ixvano.splashon_site.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

public class GuestFilter implements Parcelable {

    public enum SortBy {
        FIRST_NAME,
        LAST_NAME
    }

    /**
     * Defaults are an empty search, first-name sort, both flags false and an empty ticket list.
     */
    private String search = "";
    private SortBy sortBy = SortBy.FIRST_NAME;
    private boolean vip = false;
    private boolean waitlist = false;
    private ArrayList<TicketFilter> ticketFilters = new ArrayList<TicketFilter>();

    public GuestFilter() {

    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isWaitlist() {
        return waitlist;
    }

    public void setWaitlist(boolean waitlist) {
        this.waitlist = waitlist;
    }

    public ArrayList<TicketFilter> getTicketFilters() {
        return ticketFilters;
    }

    /**
     * Keeps the given list reference. getSlectedTicketNames iterates it, so it must not be null.
     */
    public void setTicketFilters(ArrayList<TicketFilter> ticketFilters) {
        this.ticketFilters = ticketFilters;
    }

    /**
     * Returns a ticket name of tickets which was marked as selected in a filter in this GuestFilter.
     * @return ArrayList of tickets string names.
     */
    public ArrayList<String> getSlectedTicketNames() {
        // Keeps the order of getTicketFilters and any repeated names. The result is empty when
        // nothing is selected.
        ArrayList<String> selectedTickets = new ArrayList<String>();

        for (TicketFilter ticketFilter : getTicketFilters()) {
            if (ticketFilter.isSelected()) {
                selectedTickets.add(ticketFilter.getName());
            }
        }
        return selectedTickets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the sort ordinal, search, vip, waitlist and tickets, in that order, with the
        // booleans as 1 or 0. createFromParcel reads back in exactly this order, so a new field
        // has to go at the same position in both.
        dest.writeInt(getSortBy().ordinal());
        dest.writeString(getSearch());
        dest.writeInt(isVip() ? 1 : 0);
        dest.writeInt(isWaitlist() ? 1 : 0);
        dest.writeTypedList(getTicketFilters());
    }

    public static final Creator<GuestFilter> CREATOR = new Creator<GuestFilter>() {

        @Override
        public GuestFilter createFromParcel(Parcel source) {
            GuestFilter model = new GuestFilter();
            // The ordinal maps back through SortBy.values(). Reordering the enum constants would
            // therefore change what an already-parcelled filter decodes to.
            model.setSortBy(SortBy.values()[source.readInt()]);
            model.setSearch(source.readString());
            model.setVip(source.readInt() == 1);
            model.setWaitlist(source.readInt() == 1);
            ArrayList<TicketFilter> ticketFilters = new ArrayList<TicketFilter>();
            // Fills a fresh list through TicketFilter.CREATOR, mirroring writeTypedList above.
            source.readTypedList(ticketFilters, TicketFilter.CREATOR);
            model.setTicketFilters(ticketFilters);

            return model;
        }

        @Override
        public GuestFilter[] newArray(int size) {
            return new GuestFilter[size];
        }
    };

    /**
     * Compares the upper-cased first or last name word, depending on the SortBy given. Any value
     * other than LAST_NAME, null included, sorts by first name. Both guests need non-null details.
     * Example: by LAST_NAME, "ann Lee" against "Bob Adams" compares "LEE" with "ADAMS", so Bob
     * comes first.
     */
    public static class GuestComparator implements Comparator<Guest> {

        private SortBy mSortBy;

        public GuestComparator(SortBy sortBy) {
            mSortBy = sortBy;
        }

        @Override
        public int compare(Guest f1, Guest f2) {
            int compareResult;

            if (mSortBy == SortBy.LAST_NAME) {
                String n1 = f1.getGuestDetails().getNameLast().toUpperCase();
                String n2 = f2.getGuestDetails().getNameLast().toUpperCase();
                compareResult = n1.compareTo(n2);
            } else { // sort by first name
                String n1 = f1.getGuestDetails().getNameFirst().toUpperCase();
                String n2 = f2.getGuestDetails().getNameFirst().toUpperCase();
                compareResult = n1.compareTo(n2);
            }
            return compareResult;
        }
    }

}
