package unnamed;

import android.view.SubMenu;

import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Combines the SupportMenu contract with the Android SubMenu interface.
 */
public interface MenuSubMenu extends SupportMenu, SubMenu, SupportSubMenu {}
