package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.model.forum.ForumAccountState;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to each forum module's server, at the module's address, and keeps what it learns in one
 * ForumAccountState per module. userName and password are the credentials the next signIn sends.
 * Every call posts a form (with the module's session, if any) to the address plus the action's
 * name, and the server answers {"success", "message", "data", "session"}.
 */
public final class ForumDataStore {

	public static final class ServiceResult<T> {
		public boolean success;
		public String message;
		public T data;
	}

	public String userName;
	public String password;
	private final DataManager dataManager;
	private final Map<Long, ForumAccountState> accounts = new HashMap<Long, ForumAccountState>();

	public ForumDataStore(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * Called from background tasks and from the main thread. The lock keeps it to one state object
	 * per module.
	 */
	public synchronized ForumAccountState getForumAccount(long moduleId) {
		ForumAccountState account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccountState(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasCredentials() {
		// Only the user name is checked, so a name with a null password still counts.
		return userName != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public ServiceResult<ForumAccountState.ForumConfig> loadForumConfig(long moduleId) throws Exception {
		// The config is kept only on success, so a refusal leaves the previous config in place.
		ServiceResult<ForumAccountState.ForumConfig> result = call(moduleId, "config", new ForumAccountState.ForumConfig());
		if (result.success)
			getForumAccount(moduleId).forumConfig = result.data;
		return result;
	}

	public ServiceResult<ForumAccountState.ForumUser> signIn(long moduleId) throws Exception {
		// Sends the store's current credentials, so setCredentials must run before this.
		ServiceResult<ForumAccountState.ForumUser> result = call(moduleId, "signin", new ForumAccountState.ForumUser(), "user", userName, "password", password);
		if (result.success)
			getForumAccount(moduleId).user = result.data;
		return result;
	}

	/** Ends the module's session on the server; false when the server refused or could not be reached. */
	public boolean signOut(long moduleId) {
		try {
			return call(moduleId, "signout", null).success;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		} finally {
			// The session is dropped even when the call fails or throws, so the next call starts
			// without one.
			getForumAccount(moduleId).session = null;
		}
	}

	/** Opens a guest session. */
	public ServiceResult<Object> openSession(long moduleId) throws Exception {
		// Any session in the reply is stored by call().
		return call(moduleId, "session", null);
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws Exception {
		return call(moduleId, "statistics", new ForumStatistics());
	}

	private <T> ServiceResult<T> call(long moduleId, String action, T data, String... params) throws Exception {
		ForumAccountState account = getForumAccount(moduleId);
		// The session is always the first field, sent empty when none is open.
		StringBuilder form = new StringBuilder("session=").append(encode(account.session));
		// params must come in name, value pairs. Names are appended unencoded, so they must need
		// no escaping.
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}

		// The action name is appended as is, so the module's address must end where an action can
		// follow: "/api/" plus "signin" gives "/api/signin".
		HttpURLConnection connection = (HttpURLConnection) new URL(dataManager.getModule(moduleId).getUrl() + action).openConnection();
		try {
			// setDoOutput turns the request into a POST.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());

			ServiceResult<T> result = new ServiceResult<T>();
			// A reply without "success" throws here.
			result.success = reply.getBoolean("success");
			result.message = reply.optString("message", null);
			// On a refusal, or when no object is passed, result.data stays null.
			if (result.success && data != null) {
				// The reply's data fields fill the object's public fields of the same names
				JSONObject json = reply.getJSONObject("data");
				for (Field field : data.getClass().getFields()) {
					// Only public fields are filled. Integer fields take the reply's number and
					// every other field its text, so fields must be Integer or String.
					if (json.has(field.getName()))
						field.set(data, field.getType() == Integer.class ? (Object) json.getInt(field.getName()) : json.getString(field.getName()));
				}
				result.data = data;
			}
			// The session is stored whenever the reply carries one, whether or not the call
			// succeeded.
			if (reply.has("session"))
				account.session = reply.getString("session");
			return result;
		} finally {
			// Runs on both the normal path and on exceptions.
			connection.disconnect();
		}
	}

	/** A form value; a missing one is sent empty. */
	private static String encode(String value) throws Exception {
		// Form encoding in UTF-8, where a space becomes "+".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
