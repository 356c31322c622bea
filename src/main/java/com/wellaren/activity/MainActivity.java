package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;
import com.saban.power.rangers.bakar.R;

import java.util.List;

/**
 * The start screen: lists the app's modules and shows the tapped module's screen below the list.
 */
public class MainActivity extends AppCompatActivity {

	private Module shownModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The adapter and the click handler share this one list, so a tapped position maps
		// straight to the module shown there.
		final List<Module> modules = ((ApplicationContext) getApplication()).dataManager.getModules();
		ListView list = (ListView) findViewById(R.id.modules);
		list.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1, modules));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showModule(modules.get(position));
			}
		});
	}

	/** A forum module opens its account screen, any other its web screen. */
	public void showModule(Module module) {
		// Kept so refresh() can build the same screen again.
		shownModule = module;
		Fragment fragment;
		Bundle arguments = new Bundle();
		// The two fragments read the module id under different keys, "ARG_MODULE_ID" and
		// "ModuleId". Each key must match the fragment it goes to.
		if (module.getKind().equals("Forum")) {
			fragment = new ForumAccountFragment();
			arguments.putLong("ARG_MODULE_ID", module.getId());
		} else {
			fragment = new WebFragment();
			arguments.putLong("ModuleId", module.getId());
		}
		fragment.setArguments(arguments);
		// replace drops the previous module's screen, so the content area holds one module screen
		// at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	/** Builds the module screen that is shown anew. */
	public void refresh() {
		// Does nothing until a module has been tapped.
		if (shownModule != null)
			showModule(shownModule);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forum sign in (3) and sign up (7) change what the account screen shows
		if (requestCode == 3 || requestCode == 7)
			refresh();
	}
}
