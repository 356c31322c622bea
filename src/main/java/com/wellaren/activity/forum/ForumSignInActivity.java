/*
 * Each tap of the sign-in button reads the typed user name and password into a new SignInTask. The
 * task sends them through the app's shared ForumDataStore off the main thread. The credentials are
 * saved per module in preferences only once the forum accepts them. The button stays disabled from
 * onPreExecute until onPostExecute, so a tap cannot start a second sign-in while one is running.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.util.BackgroundTask;
import com.saban.power.rangers.bakar.R;

/**
 * Signs in to the forum module given as "ARG_MODULE_ID". A sign-in the forum accepts is stored
 * for the module and the screen returns RESULT_OK; a refused one shows the forum's message.
 */
public class ForumSignInActivity extends AppCompatActivity {

	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask {
		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				// The credentials go onto the shared store first because signIn reads them from
				// the store's userName and password fields instead of taking them as arguments.
				appContext.forumDataStore.setCredentials(userName, password);
				return appContext.forumDataStore.signIn(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.sign_in).setEnabled(false);
		}

		@Override
		protected void onPostExecute(Object taskResult) {
			findViewById(R.id.sign_in).setEnabled(true);
			ForumDataStore.ServiceResult<?> result = (ForumDataStore.ServiceResult<?>) taskResult;
			if (result != null && result.success) {
				// The account is fetched after signIn succeeded, so it already holds the user; its
				// moduleId keys the saved pair, for example forum_user_name_5 for module 5.
				ForumAccountState account = appContext.forumDataStore.getForumAccount(moduleId);
				appContext.preferenceManager.setForumUserName(account, userName);
				appContext.preferenceManager.setForumPassword(account, password);
				setResult(RESULT_OK);
				finish();
			} else if (result != null) {
				Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
