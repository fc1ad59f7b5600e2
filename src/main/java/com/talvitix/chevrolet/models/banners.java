/*
 * One banner entry: media URL, int campaign type, web page URL and id.
 */
package com.talvitix.chevrolet.models;

public class banners {

	  public String mediaURL1;
	  public int campaignType;
	  public String webpageURL;	  
	  public int id;
}
