/*
 * Decides per content element whether extensibility is enabled: an explicit EnableExtensibility
 * preference wins, otherwise only an Article's trusted flag can enable it.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExtensibilityUtils {

	@Inject PreferencesService _preferencesService;

	@Inject
	public ExtensibilityUtils() {
	}

	public boolean isExtensibilityEnabled(ContentElement content) {
		Boolean isEnabled = _preferencesService.getBoolean("EnableExtensibility");

		// Without an explicit preference, only trusted articles are enabled.
		if (isEnabled == null)
			isEnabled = (content instanceof Article ? ((Article) content).isTrusted() : false);

		// content must not be null, since getEntityId is called even when the preference alone
		// decided.
		DpsLog.v(DpsLogCategory.PLUGIN, "%s isExtensibilityEnabled=%b", content.getEntityId(), isEnabled);
		return isEnabled;
	}
}
