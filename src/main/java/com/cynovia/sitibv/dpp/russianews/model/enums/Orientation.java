/*
 * Two screen orientations whose toString gives a capitalised display name, e.g. "Portrait".
 */
package com.cynovia.sitibv.dpp.russianews.model.enums;

public enum Orientation {

	PORTRAIT ("Portrait"),
	
	LANDSCAPE ("Landscape");
	
	String _orientation;
	
	Orientation(String orientation) {
		_orientation = orientation;
	}
	
	public String toString() {
		return _orientation;
	}
}
