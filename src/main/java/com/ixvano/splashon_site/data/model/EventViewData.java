/*
 * Empty base type that Event extends; it declares nothing.
 */
package com.ixvano.splashon_site.data.model;

public class EventViewData {
}
