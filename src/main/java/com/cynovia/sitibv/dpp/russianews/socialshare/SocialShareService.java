/*
 * Builds share text and a target-chooser Intent for an article, and reports which target the user
 * picked. getShareIntent asks the package manager for every activity that accepts plain-text sends
 * and fills each with text from the get*Text helpers. Targets from a fixed list of packages move
 * to the front, and the whole list is wrapped in a chooser. Every text path goes through
 * getCompleteSocialShareUrl, which adds view and channel parameters only to one kind of share URL.
 * sendAnalytics maps a chosen component back to a channel name and records it through
 * ArticleEvents.
 */
package com.cynovia.sitibv.dpp.russianews.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialShareService {

	@Inject DeviceUtils _deviceUtils;
	@Inject ArticleEvents _articleEvents;


	@Inject
	public SocialShareService() {
	}


	/**
	 * Starts from the article's sharing URL, using "" when it is null. Only when the URL contains
	 * the marker substring does it append viewRef and channel; both are joined with "&" and no "?"
	 * is ever added.
	 */
	public String getCompleteSocialShareUrl(ContentElement article, CollectionElement selectedCollectionElement, String platformName) {

		String completeSocialShareUrl = article.getSocialSharingUrl();
		if(completeSocialShareUrl == null) {
			completeSocialShareUrl = "";
		}

		if(completeSocialShareUrl.contains("adobe.com/ssp")) {
			// The collection element is read only on the marked-URL path, so other URLs never
			// touch selectedCollectionElement.
			String viewRefParam = selectedCollectionElement.getCollection().getSelfHref();
			if(viewRefParam != null) {
				completeSocialShareUrl += "&viewRef=" + viewRefParam;
			}
			// Example: with self link L and platform "Twitter", the URL becomes url +
			// "&viewRef=L&channel=Twitter"; a null or empty platform name leaves the channel off.
			if(platformName != null && !platformName.isEmpty()) {
				completeSocialShareUrl += "&channel=" + platformName;
			}
		}

		return completeSocialShareUrl;
	}

	/**
	 * Title, one space, then the completed URL; this is the default text each chooser target
	 * starts with.
	 */
	public String getGenericText(ContentElement article, CollectionElement selectedCollectionElement, String platformName) {
		return article.getTitle() + " " + getCompleteSocialShareUrl(article, selectedCollectionElement, platformName);
	}

	public String getFacebookText(ContentElement article, CollectionElement selectedCollectionElement) {
		return getCompleteSocialShareUrl(article, selectedCollectionElement, "Facebook");
	}

	/**
	 * Titles of up to 116 characters pass unchanged. A longer title is replaced by the short
	 * title, which is itself cut to 115 characters plus an ellipsis when it exceeds 116. With no
	 * short title, the full title is cut the same way. Example: a 130-character title with no
	 * short title becomes 115 characters + "…", 116 in all, then a space and the URL.
	 */
	public String getTwitterText(ContentElement article, CollectionElement selectedCollectionElement) {
		String title = article.getTitle();
		String shortTitle = article.getShortTitle();
		if(title.length() > 116) {
			if (shortTitle == null || shortTitle.isEmpty()) {
				title = title.substring(0, 115) + "\u2026";
			} else if (shortTitle.length() > 116) {
				title = shortTitle.substring(0, 115) + "\u2026";
			} else {
				title = shortTitle;
			}
		}
		return title + " " + getCompleteSocialShareUrl(article, selectedCollectionElement, "Twitter");
	}

	public String getEmailSubject(ContentElement article) {
		return article.getTitle();
	}
		
	/**
	 * Prefers the full body when the element is an Article that has one, then the abstract, then
	 * the short abstract, and finally "" so the result is never null.
	 */
	public String getArticleText(ContentElement article) {
		String articleText = null;
		if(article instanceof Article) {
			Article articleImp = (Article) article;
			articleText = articleImp.getArticleText();
		}
		if(articleText == null) {
			if(article.getAbstract() != null) {
				articleText = article.getAbstract();
			} else if(article.getShortAbstract() != null) {
				articleText = article.getShortAbstract();
			} else {
				articleText = "";
			}
		}
		return articleText;
	}

	/**
	 * Maps the chosen component's package to a channel name; for one package the class name
	 * decides instead. Unlisted packages are reported under their raw package name. When an
	 * argument or the package or class name is null, it returns "unknown" without tracking
	 * anything. A class in the docs package that matches neither activity is still tracked, as
	 * "unknown".
	 */
	public String sendAnalytics(ComponentName name, CollectionElement selectedCollectionElement) {
		String channelName = "unknown";

		if(name != null && selectedCollectionElement != null) {
			String packageName = name.getPackageName();
			String className = name.getClassName();
			if(packageName != null && className != null) {
				if(packageName.equals("com.facebook.katana")) {
					channelName = "Facebook";
				} else if(packageName.equals("com.twitter.android")) {
					channelName = "Twitter";
				} else if(packageName.equals("com.pinterest")) {
					channelName = "Pinterest";
				} else if(packageName.equals("com.google.android.apps.plus")) {
					channelName = "GooglePlus";
				} else if(packageName.equals("com.google.android.gm")) {
					channelName = "Mail";
				} else if(packageName.equals("com.google.android.apps.docs")) {
					if(className.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
						channelName = "CopyToPasteboard";
					}
					else if(className.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")) {
						channelName = "GoogleDrive";
					}
				} else if(packageName.equals("com.tencent.mm")) {
					channelName = "WeChat";
				} else if(packageName.equals("com.sina.weibo")) {
					channelName = "Weibo";
				} else if(packageName.equals("com.tencent.WBlog")) {
					channelName = "TencentWeibo";
				} else {
					channelName = packageName;
				}

				_articleEvents.trackSocialShare(selectedCollectionElement, channelName);
			}
		}

		return channelName;
	}

	/**
	 * HTML body: the bold title, the article text, a read-more link built with the "Mail" channel,
	 * then a "--" separator and a localized "shared via" line formatted with the app label, all
	 * turned into a Spanned by Html.fromHtml.
	 */
	public Spanned getEmailText(ContentElement article, CollectionElement selectedCollectionElement, Resources resources) {

		String message =
				"<p><b>" + article.getTitle() + "</b></p>" +
				"<p>" + getArticleText(article) + "</p>" +
				"<p><a href=" + getCompleteSocialShareUrl(article, selectedCollectionElement, "Mail") + ">" + resources.getString(R.string.snackbar_message_article_read_more) + "</a></p>";

		return Html.fromHtml("<br>" + message + "<p>--</p>" + "<p>" + String.format(resources.getString(R.string.social_share_message_shared_via), _deviceUtils.getApplicationLabel()) + "</p>");
	}

	public Intent getShareIntent(Context context, CollectionElement selectedCollectionElement, String broadcastReceiverName) {

		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		Intent share;
		Resources resources = context.getResources();

		ContentElement article = selectedCollectionElement.getContentElement();

		// Broadcast sent when the user picks a target in the chooser, used for analytics (SDK >= 22)
		final int SHARE_REQUEST_CODE = 0;
		// The broadcast action is "social.analytics." plus broadcastReceiverName, and the intent
		// is limited to this app's package, so only a receiver in this app gets the picked target.
		Intent sharingIntent = new Intent("social.analytics." + broadcastReceiverName);
		sharingIntent.setPackage(MainApplication.getAppContext().getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SHARE_REQUEST_CODE, sharingIntent, 0);
		IntentSender intentSender = pendingIntent.getIntentSender();
		// This intent only queries the available targets, and it becomes the result itself when
		// none are found.
		intent.setType("text/plain");

		// Get the installed applications
		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
		List<Intent> intents = new ArrayList<Intent>();

		if (!resInfos.isEmpty()) {

			for (ResolveInfo resInfo : resInfos) {

				// Every target starts with generic text whose channel is the activity's class
				// name; the branches below overwrite EXTRA_TEXT for the known packages.
				Boolean isSelected = false;
				Intent shareMethod = new Intent(Intent.ACTION_SEND);
				shareMethod.setType("text/plain");
				shareMethod.putExtra(Intent.EXTRA_TEXT, getGenericText(article, selectedCollectionElement, resInfo.activityInfo.name));
				shareMethod.setPackage(resInfo.activityInfo.packageName);
				shareMethod.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);

				if (shareMethod.getPackage().equals("com.facebook.katana")) {
					shareMethod.putExtra(Intent.EXTRA_TEXT, getFacebookText(article, selectedCollectionElement));
					isSelected = true;
				} else if (shareMethod.getPackage().equals("com.twitter.android")) {
					shareMethod.putExtra(Intent.EXTRA_TEXT, getTwitterText(article, selectedCollectionElement));
					// In this package, the activity whose class name contains "DMActivity" is
					// wrapped in a LabeledIntent so the chooser shows it as "Direct Message" with
					// the resolved icon.
					if (resInfo.activityInfo.name.contains("DMActivity")) {
						// Label the Twitter direct message target
						shareMethod = new LabeledIntent(shareMethod, resInfo.activityInfo.packageName, "Direct Message", resInfo.icon);
					}
					isSelected = true;
				} else if (shareMethod.getPackage().equals("com.pinterest")) {
					shareMethod.putExtra(Intent.EXTRA_TEXT, getGenericText(article, selectedCollectionElement, "Pinterest"));
					isSelected = true;
				} else if (shareMethod.getPackage().equals("com.google.android.apps.plus")) {
					shareMethod.putExtra(Intent.EXTRA_TEXT, getGenericText(article, selectedCollectionElement, "GooglePlus"));
					isSelected = true;
				} else if (shareMethod.getPackage().equals("com.google.android.gm")) {
					// The mail target switches to HTML type and gets the title as subject and the
					// Spanned body from getEmailText.
					shareMethod.setType("text/html");
					shareMethod.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(article));
					shareMethod.putExtra(Intent.EXTRA_TEXT, getEmailText(article, selectedCollectionElement, resources));
					isSelected = true;
				} else if(shareMethod.getPackage().equals("com.google.android.apps.docs") && resInfo.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
					shareMethod.putExtra(Intent.EXTRA_TEXT, getCompleteSocialShareUrl(article, selectedCollectionElement, "CopyToPasteboard"));
					isSelected = true;
				}

				// Adding at index 0 puts recognized targets first, in reverse order of discovery;
				// the others follow in query order.
				if(isSelected) {
					// Put these selected options at the beginning of the list
					intents.add(0, shareMethod);
				} else {
					intents.add(shareMethod);
				}
			}

			// The last intent is the chooser target, the others are offered as initial intents
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				// The last entry becomes the chooser's main target and the rest become initial
				// intents. That entry is the last unrecognized target, or, when every target is
				// recognized, the first one found. From API 22 the IntentSender broadcasts the
				// picked component. Older versions cannot report the choice, so "unknown" is
				// tracked as soon as the chooser is built.
				share = Intent.createChooser(intents.remove(intents.size() - 1), resources.getString(R.string.toolbar_share), intentSender);
			} else {
				share = Intent.createChooser(intents.remove(intents.size() - 1), resources.getString(R.string.toolbar_share));
				_articleEvents.trackSocialShare(selectedCollectionElement, "unknown");
			}
			share.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
		} else {
			// With no matching activity, the plain ACTION_SEND intent is returned with no text
			// extras and no chooser.
			share = intent;
		}

		return share;
	}

}
