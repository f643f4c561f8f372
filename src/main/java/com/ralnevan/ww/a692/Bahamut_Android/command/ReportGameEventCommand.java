package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

import java.util.Map;

/**
 * Forwards a page-reported event name to the activity. The JS side URI-encodes the name into the
 * fragment.
 */
public class ReportGameEventCommand implements Command{

	@Override
	public String getName() {
		return "/report_game_event";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.reportGameEvent = function(eventName){" +
				"  location.href=\"sphybrid://" + getName() + "#eventName=\" + encodeURIComponent(eventName); " +
				"};";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity,
			Map<String, String> params) {
		// Null when the eventName parameter is absent.
		String eventName = params.get("eventName");
		activity.reportCustomEvent(eventName);
	}

}
