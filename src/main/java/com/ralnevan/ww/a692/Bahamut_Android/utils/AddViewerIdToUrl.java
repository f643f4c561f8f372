/*
 * Appends viewer_id=<viewerId> unless viewer_id= already appears anywhere in the URL, e.g. a/p
 * becomes a/p?viewer_id=7 and a/p?x=1 becomes a/p?x=1&viewer_id=7.
 */
package com.ralnevan.ww.a692.Bahamut_Android.utils;

public class AddViewerIdToUrl implements UrlEdit {
	private String viewerId;
	public AddViewerIdToUrl(String viewerId){
		this.viewerId = viewerId;
	}
	
	public String edit(String url) {			
		if(!url.matches(".*?.*viewer_id=.*")){
			if (url.indexOf("?")== -1){
				url += "?";
			}else{
				url += "&";
			}
			url += "viewer_id="+viewerId;
		}		
		return url;
	}
}
