/*
 * Shows the help screen: onCreate inflates activity_help and binds the views, then setupView makes
 * the toolbar the action bar and attaches click listeners. Each help and tip entry opens
 * HelpDetailActivity with an HTML page name as an extra and a scene transition. The rate entry
 * opens the app's store listing. The options menu handles up navigation and opens the developer
 * contact dialog.
 */
package com.pridelio.maddj.ui.help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridelio.maddj.LoggingSupportActivity;
import com.pridelio.maddj.R;

public class HelpActivity extends LoggingSupportActivity
{
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.help1)
    TextView help1;
    @Bind(R.id.help2)
    TextView help2;
    @Bind(R.id.help3)
    TextView help3;
    @Bind(R.id.help4)
    TextView help4;
    @Bind(R.id.help5)
    TextView help5;
    @Bind(R.id.tip1)
    TextView tip1;
    @Bind(R.id.tip2)
    TextView tip2;
    @Bind(R.id.rateApp)
    View rateApp;

    public HelpActivity()
    {
        super();
        // Gives the base class this concrete class before any lifecycle method runs.
        setSubClassName(HelpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Binding has to follow setContentView because the views are looked up in the content just
        // set, and setupView uses the bound fields.
        ButterKnife.bind(this);

        setupView();
    }

    private void setupView()
    {
        setSupportActionBar(toolbar);
        // The assert only runs when assertions are enabled, so the next line depends on
        // setSupportActionBar having installed a bar.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        help1.setOnClickListener(view -> startHelpPage("app_help_1.html"));
        help2.setOnClickListener(view -> startHelpPage("app_help_2.html"));
        help3.setOnClickListener(view -> startHelpPage("app_help_3.html"));
        help4.setOnClickListener(view -> startHelpPage("app_help_4.html"));
        help5.setOnClickListener(view -> startHelpPage("app_help_5.html"));

        tip1.setOnClickListener(view -> startHelpPage("app_tip_1.html"));
        tip2.setOnClickListener(view -> startHelpPage("app_tip_2.html"));

        rateApp.setOnClickListener(view ->
        {
            final String appPackageName = getPackageName();
            // The market: scheme opens the store app. If nothing handles it,
            // ActivityNotFoundException sends the same package id to the store's web page instead.
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            }
            catch (ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                appPackageName)));
            }
        });
    }

    private void startHelpPage(String page)
    {
        // The extra is a page file name such as "app_help_3.html", passed under HELP_INDEX_EXTRA,
        // and the transition options animate the switch to the detail screen.
        Intent intent = new Intent(this, HelpDetailActivity.class);
        intent.putExtra(HelpDetailActivity.HELP_INDEX_EXTRA, page);
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_act_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up reverses the scene transition and finishes this activity instead of starting
                // a parent.
                supportFinishAfterTransition();
                break;
            case R.id.action_feedback:
                ContactDialog.getInstance().show(getSupportFragmentManager(),
                        ContactDialog.FRAGMENT_TAG);
                break;
            default:
                // Items not handled here go to the superclass, and its result is returned. The two
                // handled cases break out and return true.
                return super.onOptionsItemSelected(item);

        }
        return true;
    }


}
