package ui.navigation;

import androidx.navigation.NavController;

import com.google.android.material.navigation.NavigationBarView;

/**
 * The constructor keeps neither the controller nor any other state.
 */
public final class NavBarItemListener implements NavigationBarView.b_2{

    public NavBarItemListener(NavController navController) {
    }
}
