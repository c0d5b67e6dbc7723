/*
 * Stand-in for the Jumptap SDK's JtAdWidgetSettings: keeps the ids and targeting that an ad
 * request to Jumptap's server, which is not here, would carry.
 */
package com.jumptap.adtag;

public class JtAdWidgetSettings {
	private String publisherId;
	private String siteId;
	private String spotId;
	private String applicationId;
	private String applicationVersion;
	private String age;
	private String gender;
	private String country;

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getSpotId() {
		return spotId;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
