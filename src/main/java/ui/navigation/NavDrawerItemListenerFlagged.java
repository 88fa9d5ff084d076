package ui.navigation;

import androidx.navigation.NavController;

import com.google.android.material.navigation.NavigationView;

/**
 * The constructor stores nothing. All three arguments are dropped.
 */
public final class NavDrawerItemListenerFlagged implements NavigationView.OnNavigationItemSelectedListener{
    public NavDrawerItemListenerFlagged(NavController navController, boolean isTaskError, NavigationView nvDrawer) {
    }
}
