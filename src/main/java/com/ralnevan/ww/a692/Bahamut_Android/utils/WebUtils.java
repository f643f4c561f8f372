package com.ralnevan.ww.a692.Bahamut_Android.utils;

public final class WebUtils 
{
	/**
	 * Applies the given edits to the url in order.
	 * 
	 * @param url the url to edit
	 * @param urlEdit the edits to apply
	 * @return the edited url
	 */
	public static String editUrl (String url, UrlEdit ... urlEdit) {
		// A null url throws NullPointerException. With no edits the url comes back unchanged, and
		// each edit receives the previous one's output.
		String result = url.toString();
		for(UrlEdit editor : urlEdit){
			result = editor.edit(result);
		}
		return result;
	}
}
