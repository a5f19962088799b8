package unnamed;

import android.view.SubMenu;

/**
 * Combines the ExtendedMenu contract with the Android SubMenu interface.
 */
public interface MenuSubMenu extends ExtendedMenu, SubMenu {}
