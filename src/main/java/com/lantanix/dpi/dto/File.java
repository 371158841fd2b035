/*
 * Holds one file's attributes as loose fields with setters and getters: strings for id, name and
 * flag-like settings, ints for downloads and size, a DownloadInfo array for tracking, and a
 * download URL. Only setDownloadUrl does any work, rewriting the path prefix as the value is
 * stored.
 */
package com.lantanix.dpi.dto;

public class File 
{
    private String id;
    private String name;
    /**
     * The downloads and size fields are ints and read 0 until they are set.
     */
    private int downloads;
    private String passwordProtect;
    private String returnReceipt;
    private int size;
    private String verifyIdentity;
    private DownloadInfo[] tracking;
    private String downloadUrl;

    public File() 
    {
    }

	public void setId(String id) 
	{
		this.id = id;
	}

	public String getId() 
	{
		return id;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getName() 
	{
		return name;
	}

	public void setDownloads(int downloads) 
	{
		this.downloads = downloads;
	}

	public int getDownloads() 
	{
		return downloads;
	}

	public void setPasswordProtect(String passwordProtect) 
	{
		this.passwordProtect = passwordProtect;
	}

	public String getPasswordProtect() 
	{
		return passwordProtect;
	}

	public void setReturnReceipt(String returnReceipt) 
	{
		this.returnReceipt = returnReceipt;
	}

	public String getReturnReceipt() 
	{
		return returnReceipt;
	}

	public void setSize(int size) 
	{
		this.size = size;
	}

	public int getSize() 
	{
		return size;
	}

	public void setTracking(DownloadInfo[] tracking) 
	{
		this.tracking = tracking;
	}

	public DownloadInfo[] getTracking() 
	{
		return tracking;
	}

	public void setVerifyIdentity(String verifyIdentity) 
	{
		this.verifyIdentity = verifyIdentity;
	}

	public String getVerifyIdentity() 
	{
		return verifyIdentity;
	}

	public void setDownloadUrl(String url) 
	{
		// replaceFirst swaps only the first "/v2/file/download/" match, so "/v2/file/download/abc"
		// becomes "/dpi/v1/file/download/abc"; URLs without that segment are stored unchanged, and
		// a null url throws NullPointerException.
		this.downloadUrl = url.replaceFirst("/v2/file/download/", "/dpi/v1/file/download/");
	}

	public String getDownloadUrl() 
	{
		return downloadUrl;
	}
}
