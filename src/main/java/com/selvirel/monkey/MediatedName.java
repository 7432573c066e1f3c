package com.selvirel.monkey;

/**
 * The mediated networks. toString() is the network key of the remote placement table.
 */
public enum MediatedName {
    Facebook, AdMob, DuAdNetwork, DynamicAll;
}
