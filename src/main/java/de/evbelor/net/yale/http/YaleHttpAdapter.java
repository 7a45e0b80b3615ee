/*
 * Fetches group lists, job lists and job details over HTTP, leaving the response format to
 * subclasses. Each public method builds a relative path with its query. prepareURL resolves that
 * path against baseURL and attaches the login cookie. The response stream then goes to
 * parseYaleHttpPacket, which turns it into a YaleHttpPacket.
 */
package de.evbelor.net.yale.http;

import de.evbelor.net.yale.model.YaleHttpPacket;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class YaleHttpAdapter {
	
	protected URL baseURL;
	protected String loginId;
	
	private YaleHttpPacket groupList = null;
	private HashMap<String, YaleHttpPacket> jobList = new HashMap<String, YaleHttpPacket>();
	
	protected YaleHttpAdapter(URL baseURL, String loginId) {
		this.baseURL = baseURL;
		this.loginId = loginId;
	}
	
	private HttpURLConnection prepareURL(String localUrl) throws IOException {
		HttpURLConnection yaleConnection;
		// The path starts with a slash, so it replaces any path in baseURL and keeps only its
		// scheme, host and port.
		yaleConnection = (HttpURLConnection) new URL(baseURL, "/web.logics/LogicServlet/live/" + localUrl).openConnection();
		yaleConnection.setDoOutput(false);
		// The login id is URL-encoded as UTF-8, so characters such as ';' or spaces cannot break
		// the cookie header.
		yaleConnection.setRequestProperty("cookie", "configLoginId=" + URLEncoder.encode(this.loginId, "UTF-8"));
		return yaleConnection;
	}
	
	protected abstract YaleHttpPacket parseYaleHttpPacket(InputStream is) throws IOException;
	
	/**
	 * A request is made when refresh is set or the groupList field is null. loadWithCameraArchives
	 * becomes cv=1 or cv=0 in the query.
	 */
	public YaleHttpPacket getGroupList(boolean refresh, boolean loadWithCameraArchives) throws IOException {
		YaleHttpPacket packet = this.groupList;
		if (packet == null || refresh) {
			packet = parseYaleHttpPacket(prepareURL("list/groups/active?jobs=1&cv=" + (loadWithCameraArchives ? "1" : "0")).getInputStream());
		}
		return packet;
	}
	
	public YaleHttpPacket getJobList(String groupId, boolean refresh) throws IOException {
		YaleHttpPacket packet = this.jobList.get(groupId);
		if (packet == null || refresh) {
			packet = parseYaleHttpPacket(prepareURL("list/group/" + groupId + "/jobs").getInputStream());
		}
		return packet;
	}
	
	public YaleHttpPacket getJobDetails(String groupId, String jobId) throws IOException {
		// A request is made on every call, always asking for config and dps data.
		YaleHttpPacket packet = parseYaleHttpPacket(prepareURL("data/" + groupId + "/" + jobId + "?config=1&dps=1").getInputStream());
		return packet;
	}
}
