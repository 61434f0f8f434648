// Stand-in for the chromatic_redstone mod's FilterEndpoint: the sides of a component a filter can sit on.
package com.drarezo.chromaticfocused.filter;

public enum FilterEndpoint {
    INPUT, OUTPUT, LEFT, RIGHT
}
