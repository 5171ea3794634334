/* Small working replacement for the PageIndicatorView library (com.romandanylyk:pageindicatorview, not in the registry): dots for a pager's pages. */
package com.rd.draw.data;

public enum RtlMode { On, Off, Auto }
