package ui.navigation;

import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Keeps only the controller; a selected item navigates to the destination of its id.
 */
public final class NavBarItemListenerFlagged implements NavigationBarView.OnItemSelectedListener{

    private final NavController navController;

    public NavBarItemListenerFlagged(NavController navController, boolean isTaskError) {
        this.navController = navController;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavigationUI.onNavDestinationSelected(item, navController);
    }
}
