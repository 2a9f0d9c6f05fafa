/*
 * Plain pair of public key and value strings, with no behaviour.
 */
package com.ixvano.splashon_site.data.model;

public class GuestId {
    public String key;
    public String value;
}
