/*
 * Nearby-enabled activity that places a subclass's main layout inside a debug shell with an
 * end-side drawer. onCreate sets the shell layout, takes the debug navigation view out of the
 * hierarchy, and inflates getMainLayout() into the coordinator container. Back first closes an
 * open drawer, and the open and close helpers act only when the drawer exists and is in the
 * opposite state.
 */
package com.pridelio.maddj;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

public abstract class DebuggableActivity extends NearbyActivity {

    public DebuggableActivity(){
        super();
        // Every subclass reports MainActivity as its subclass name in logs.
        setSubClassName(MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debuggable);

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.debug_nav_view);
        assert mNavigationView != null;
        ViewGroup vg = (ViewGroup) mNavigationView.getParent();
        // After removal the navigation view is no longer in the drawer layout.
        vg.removeView(mNavigationView);
        CoordinatorLayout fragmentContainer = (CoordinatorLayout) findViewById(R.id.debug_fragment_container);
        // Inflating with attachToRoot false applies the container's layout params without
        // attaching, so the view is added explicitly on the next steps.
        View view = getLayoutInflater().inflate(getMainLayout(),fragmentContainer,false);
        assert fragmentContainer != null;
        fragmentContainer.addView(view);
    }

    protected abstract int getMainLayout();

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.debug_drawer_layout);
        // A back press with the drawer open only closes it; otherwise normal back handling runs.
        if ( drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            closeDebugDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected abstract NavigationView.OnNavigationItemSelectedListener getNavDrawerListener();

    protected abstract int getDebuggableMenu();

    public void openDebugDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.debug_drawer_layout);
        if ( drawer != null && !drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    public void closeDebugDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.debug_drawer_layout);
        if ( drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
    }
}
