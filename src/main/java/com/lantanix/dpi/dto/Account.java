/*
 * Holds twelve account settings as plain strings, each with one setter and one getter and no other
 * logic. Nothing is parsed, validated or trimmed, so a getter returns exactly what was last set
 * and callers do any conversion themselves. Unlike most types in this package, it carries no JAXB
 * root-element annotation.
 */
package com.lantanix.dpi.dto;

public class Account 
{
	/**
	 * Every field starts null, so an unset setting reads back as null rather than as an empty
	 * string.
	 */
	private String availableStorage = null;
	private String billingPlan = null;
	private String controlExpirationDate = null;
	private String dropboxUrl  = null;
	private String knowledgeBase  = null;
	private String maxDownloadBWpermonth  = null;
	private String maxFileDownloads  = null;
	private String maxFileSize  = null;
	private String passwordProtect  = null;
	private String premiumDelivery  = null;
	private String returnReceipt  = null;
	private String verifyRecipientIdentity = null;

	/**
	 * Creates an instance with all twelve settings null; values arrive only through the setters.
	 */
	public Account() 
	{ 
	}

	public void setAvailableStorage(String availableStorage) {
		this.availableStorage = availableStorage;
	}

	public String getAvailableStorage() {
		return availableStorage;
	}

	public void setBillingPlan(String billingPlan) {
		this.billingPlan = billingPlan;
	}

	public String getBillingPlan() {
		return billingPlan;
	}

	public void setControlExpirationDate(String controlExpirationDate) {
		this.controlExpirationDate = controlExpirationDate;
	}

	public String getControlExpirationDate() {
		return controlExpirationDate;
	}

	public void setDropboxUrl(String dropboxUrl) {
		this.dropboxUrl = dropboxUrl;
	}

	public String getDropboxUrl() {
		return dropboxUrl;
	}

	public void setKnowledgeBase(String knowledgeBase) {
		this.knowledgeBase = knowledgeBase;
	}

	public String getKnowledgeBase() {
		return knowledgeBase;
	}

	public void setMaxDownloadBWpermonth(String maxDownloadBWpermonth) {
		this.maxDownloadBWpermonth = maxDownloadBWpermonth;
	}

	public String getMaxDownloadBWpermonth() {
		return maxDownloadBWpermonth;
	}

	/**
	 * The parameter spelling differs from the field, but the value is stored in maxFileDownloads.
	 */
	public void setMaxFileDownloads(String maxfileDownloads) {
		this.maxFileDownloads = maxfileDownloads;
	}

	public String getMaxFileDownloads() {
		return maxFileDownloads;
	}

	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	public void setPasswordProtect(String passwordProtect) {
		this.passwordProtect = passwordProtect;
	}

	public String getPasswordProtect() {
		return passwordProtect;
	}

	public void setPremiumDelivery(String premiumDelivery) {
		this.premiumDelivery = premiumDelivery;
	}

	public String getPremiumDelivery() {
		return premiumDelivery;
	}

	public void setReturnReceipt(String returnReceipt) {
		this.returnReceipt = returnReceipt;
	}

	public String getReturnReceipt() {
		return returnReceipt;
	}

	public void setVerifyRecipientIdentity(String verifyRecipientIdentity) {
		this.verifyRecipientIdentity = verifyRecipientIdentity;
	}

	public String getVerifyRecipientIdentity() {
		return verifyRecipientIdentity;
	}
}
