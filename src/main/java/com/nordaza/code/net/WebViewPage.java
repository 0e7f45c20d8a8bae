/*
 * Turns a page type (0 about, 1 policy, 2 help, 3 beginner guide) into the web address of that
 * page. The address variant is chosen by ApplicationConfig.applicationId: "4096" and "8192" each
 * have their own pages, and any other id gets a shared default. An unknown page type returns the
 * site's base address unchanged.
 */
package com.nordaza.code.net;

import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.util.CheckUtil;

public class WebViewPage {
	private static WebViewPage webViewPage = null;

	private WebViewPage() {

	}

	public static synchronized WebViewPage getInstance() {
		// Created lazily and synchronized, like the other singletons in this package.
		if (CheckUtil.isEmpty(webViewPage)) {
			webViewPage = new WebViewPage();
		}
		return webViewPage;
	}

	public String getWebUrl(int webType) {
		String webUrl = "http://www.learning-app.example/";
		switch (webType) {
		// about page
		case 0:
			// The result is not used. applicationId is then read as a static field.
			ApplicationConfig.getInstance();
			// A switch on a String throws NullPointerException if applicationId is null.
			switch (ApplicationConfig.applicationId) {
				case "4096":
					webUrl = "http://events.learning-app.example/all/bj-about.html";
					break;
				case "8192":
					webUrl = "http://events.learning-app.example/all/xbz-about.html";
					break;
				default:
					webUrl = "http://events.learning-app.example/all/uzy_about.html";
					break;
			}

			break;
		// policy page
		case 1:
			ApplicationConfig.getInstance();
			switch (ApplicationConfig.applicationId) {
				case "4096":
					webUrl = "http://events.learning-app.example/all/policy.html";
					break;
				case "8192":
					webUrl = "http://events.learning-app.example/all/xbz-policy.html";
					break;
				default:
					webUrl = "http://events.learning-app.example/all/uzy_policy.html";
					break;
			}
			break;
		// help page
		case 2:
			ApplicationConfig.getInstance();
			switch (ApplicationConfig.applicationId) {
				case "4096":
					webUrl = "http://events.learning-app.example/all/bj-problem.html";
					break;
				case "8192":
					webUrl = "http://events.learning-app.example/all/xbz-problem.html";
					break;
				default:
					webUrl = "http://events.learning-app.example/all/uzy_problem.html";
					break;
			}
			break;
		// beginner guide page
		case 3:
			ApplicationConfig.getInstance();
			switch (ApplicationConfig.applicationId) {
			case "4096":

				webUrl = "http://www.learning-app.example/bj-guide.html";
				break;
			case "8192":

				webUrl = "http://www.learning-app.example/xbz-guide.html";
				break;
			
			default:
				webUrl = "http://www.learning-app.example/uzy-guide.html";
				break;
			}
			break;
		// Any other webType keeps the base address set above.
		default:
			break;
		}
		return webUrl;
	}
}
