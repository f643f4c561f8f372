package com.ralnevan.ww.a692.Bahamut_Android.utils;

/**
 * Interface to allow changes to a url, without placing
 * responsibilities elsewhere
 */
public interface UrlEdit 
{
	/**
	 * Spec: override this to edit the given urlToEdit
	 * 
	 * @param urlToEdit the url that needs editting
	 * @return the editted url
	 */
	public String edit (String urlToEdit);
}
