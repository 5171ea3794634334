/* Small working replacement for the PageIndicatorView library (com.romandanylyk:pageindicatorview, not in the registry): dots for a pager's pages. */
package com.rd.animation.type;

public enum AnimationType { NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN }
