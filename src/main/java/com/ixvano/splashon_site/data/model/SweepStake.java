/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.ixvano.splashon_site.data.model;

public class SweepStake {
}
