/*
 * Pairs a place's full address with its reference string. The constants hold the "reference" and
 * "description" key names.
 */
package com.ixvano.splashon_site.data.model;

public class Place {

	public static final String GOOGLE_MAPS_API_PLACES_REFERENCE_KEY = "reference";
	public static final String GOOGLE_MAPS_API_PLACES_DESCRIPTION_KEY = "description";
	
	public String reference;
	public String fullAddress;
	
	public Place(String fullAddress, String reference){
		this.fullAddress = fullAddress;
		this.reference = reference;
	}
}
