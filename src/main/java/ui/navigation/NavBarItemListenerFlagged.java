package ui.navigation;

import androidx.navigation.NavController;

import com.google.android.material.navigation.NavigationBarView;

/**
 * The constructor stores nothing. Both arguments are dropped.
 */
public final class NavBarItemListenerFlagged implements NavigationBarView.b_2{

    public NavBarItemListenerFlagged(NavController navController, boolean isTaskError) {
    }
}
