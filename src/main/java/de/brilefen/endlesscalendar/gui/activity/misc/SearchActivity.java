/*
 * Hosts a search fragment and gives it queries from SEARCH intents, either at launch or when a new
 * intent reaches the running activity. A launch query is held in pendingQuery until the options
 * menu is built, then copied into the action-bar search view and the fragment; this relies on
 * onStart having created the fragment before the menu is built. Menu actions apply a color and
 * icon to the results, clear them, delete them after confirmation, or rename them through a custom
 * dialog.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.gui.dialog.coloricon.ColorIconLauncher;
import de.brilefen.endlesscalendar.gui.dialog.coloricon.ColorSelectionListener;
import de.brilefen.endlesscalendar.gui.fragment.FragmentCallback;
import de.brilefen.endlesscalendar.gui.eventlist.SearchFragment;

public class SearchActivity extends AppCompatActivity implements FragmentCallback, ColorSelectionListener {
    /**
     * Last query taken from a SEARCH intent; null when the activity was started without one.
     */
    String pendingQuery = null;
    /**
     * Created once in onStart and kept for the life of this activity instance.
     */
    SearchFragment searchFragment;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppSettings.isBlackTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable ex) {
            toolbar.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.search));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // The query extra is read only for SEARCH actions; other launches leave pendingQuery null.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            this.pendingQuery = intent.getStringExtra("query");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps a single fragment across stop and start cycles instead of adding a
        // new one each time.
        if (this.searchFragment == null) {
            this.searchFragment = new SearchFragment();
            this.searchFragment.setListener(this);
            showFragment(this.searchFragment);
        }
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    @TargetApi(11)
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The search view is set up only on API 11 and later; below that searchView stays null,
        // and only the fragment receives a pending query.
        if (Build.VERSION.SDK_INT >= 11) {
            getMenuInflater().inflate(R.menu.search, menu);
            SearchManager searchManager = (SearchManager) getSystemService("search");
            this.searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
            // Binding the searchable info lets queries submitted from the view be delivered as
            // search intents according to the searchable configuration.
            this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            this.searchView.setIconifiedByDefault(false);
        }
        if (this.pendingQuery != null) {
            if (this.searchView != null) {
                // Passing false fills in the text without submitting it again.
                this.searchView.setQuery(this.pendingQuery, false);
            }
            this.searchFragment.setQuery(this.pendingQuery);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the latest intent.
        setIntent(intent);
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            this.pendingQuery = intent.getStringExtra("query");
            // The fragment is given the query directly, since it was already created in onStart.
            this.searchFragment.setQuery(this.pendingQuery);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item still falls through to the superclass call, which supplies the return
        // value.
        switch (item.getItemId()) {
            case R.id.change:
                ColorIconLauncher launcher = new ColorIconLauncher(this, getSupportFragmentManager());
                launcher.setListener(this);
                // The picker opens with index 0 for both color and icon; the choice comes back
                // through onColorSelected.
                launcher.showDialog(0, 0);
                break;
            case R.id.help:
                this.searchFragment.clearResults();
                break;
            case R.id.remove:
                createDeleteDialog().show();
                break;
            case R.id.rename:
                createRenameDialog().show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog whose first field is prefilled with the first result's title and whose
     * second field takes the new name; OK hands the dialog and both fields to the rename listener,
     * and Cancel goes to the dismiss listener.
     */
    private Dialog createRenameDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setTitle(R.string.renameall);

        EditText name = (EditText) dialog.findViewById(R.id.name);
        name.setText(this.searchFragment.getFirstResultTitle());
        EditText rename = (EditText) dialog.findViewById(R.id.rename);

        Button dialogOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
        ((Button) dialog.findViewById(R.id.dialogButtonCancel)).setOnClickListener(new SearchDismissListener(this, dialog));
        dialogOk.setOnClickListener(new SearchRenameListener(this, dialog, name, rename));

        return dialog;
    }

    private AlertDialog createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete));
        // Every % in the message is replaced with the current result count, so with 3 results '%
        // entries' would read '3 entries'; the dialog is not cancelable, so only yes or no closes
        // it.
        builder.setMessage(getResources().getString(R.string.deleteOldNow).replace("%", "" + this.searchFragment.getResultCount())).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new SearchRefreshListener(this)).setNegativeButton(getResources().getString(R.string.no), new SearchCancelListener(this));
        return builder.create();
    }

    @Override
    public void onColorSelected(int colorIndex, int iconIndex) {
        // Applies the picked color and icon indexes to the results through the fragment.
        this.searchFragment.applyStyle(colorIndex, iconIndex);
    }

    protected void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * String and integer selections are not used on this screen.
     */
    @Override
    public void onStringSelected(String tag, String value) {
    }

    @Override
    public void onIntegerSelected(String tag, Integer value) {
    }
}
