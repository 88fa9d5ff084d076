package ui.navigation;

import androidx.navigation.NavController;

import com.google.android.material.navigation.NavigationView;

/**
 * The constructor keeps neither the controller nor the view.
 */
public final class NavDrawerItemListener implements NavigationView.OnNavigationItemSelectedListener{
    public NavDrawerItemListener(NavController navController, NavigationView navigationView) {
    }
}
