package com.talvitix.chevrolet.objects;

/**
 * One card of the road-guide row: a drawable id, a title and a line of description.
 */
public class RoadGuide {
	public int image;
	public String title;
	public String description;
}
