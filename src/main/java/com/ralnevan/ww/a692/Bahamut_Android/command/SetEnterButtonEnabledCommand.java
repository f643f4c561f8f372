package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

import java.util.Map;

public class SetEnterButtonEnabledCommand implements Command {

	@Override
	public String getName() {
		return "/set_enter_button_enabled";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.enterButton = document.createElement('div');" +
				"window.sphybrid.enterButton.__defineSetter__(\"enabled\", function(value){" +
				"  location.href=\"sphybrid://" + getName() + "#enabled=\" + value; " +
				"});";
	}

	@Override
	public void execute(final WebGameFrameworkActivity activity,
			Map<String, String> params) {
		// Only the exact text true enables the button; 1 or True disable it, and a missing enabled
		// parameter throws NullPointerException.
		boolean enabled = params.get("enabled").equals("true");
		activity.getGameViewController().setEnterButtonEnabled(enabled);
	}
}
