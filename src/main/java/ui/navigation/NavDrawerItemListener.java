package ui.navigation;

import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

/**
 * Keeps only the controller; a selected item navigates to the destination of its id.
 */
public final class NavDrawerItemListener implements NavigationView.OnNavigationItemSelectedListener{
    private final NavController navController;

    public NavDrawerItemListener(NavController navController, NavigationView navigationView) {
        this.navController = navController;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavigationUI.onNavDestinationSelected(item, navController);
    }
}
