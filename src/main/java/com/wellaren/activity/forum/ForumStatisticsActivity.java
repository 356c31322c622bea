/*
 * Makes a bare FrameLayout carrying the shared content id the whole screen and adds a
 * ForumStatisticsFragment to it, passing the module id from the intent through unchanged, 0 when
 * absent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.wellaren.forum.account.ForumStatisticsFragment;
import com.saban.power.rangers.bakar.R;

/**
 * Hosts ForumStatisticsFragment for the forum module given as "ARG_MODULE_ID".
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.content);
		setContentView(content);
		// On recreation the fragment manager restores the existing fragment itself, so adding one
		// here again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new ForumStatisticsFragment();
			Bundle arguments = new Bundle();
			arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}
}
