package com.lannoren.appmakerstorenative.view.tabs;

/**
 * An action-bar tab a gadget screen asks for in GadgetFragment.onTabsCreate; no screen asks for
 * one, so it carries nothing yet.
 */
public class GadgetTab {
}
