/*
 * The four component sides a filter holds a channel mask for.
 */
package com.drarezo.stickyredstone.filter;

public enum FilterEndpoint {
    INPUT, OUTPUT, LEFT, RIGHT
}
